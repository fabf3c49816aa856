/*
 * Subclass of ToggleConfig that declares no members and adds no behavior.
 */
package com.solmetro.gd.ndkproxy.util;

import app.policy.config.ToggleConfig;

public class ToastConfig extends ToggleConfig {  }
