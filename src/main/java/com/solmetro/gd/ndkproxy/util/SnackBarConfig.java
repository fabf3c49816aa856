/*
 * Subclass of ModuleToggleConfig that declares no members and adds no behavior.
 */
package com.solmetro.gd.ndkproxy.util;

import app.policy.config.ModuleToggleConfig;

public class SnackBarConfig extends ModuleToggleConfig {  }
