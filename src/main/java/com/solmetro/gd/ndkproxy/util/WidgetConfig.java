/*
 * Subclass of DataCollectionConfig that declares no members and adds no behavior.
 */
package com.solmetro.gd.ndkproxy.util;

import app.policy.config.DataCollectionConfig;

public class WidgetConfig extends DataCollectionConfig {  }
