/*
 * Subclass of AppDetectionConfig that declares no members and adds no behavior.
 */
package com.solmetro.gd.ndkproxy.util;

import app.policy.config.AppDetectionConfig;

public class ViewConfig extends AppDetectionConfig {  }
