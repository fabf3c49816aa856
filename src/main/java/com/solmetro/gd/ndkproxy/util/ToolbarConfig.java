/*
 * Subclass of ApkScanConfig that declares no members and adds no behavior.
 */
package com.solmetro.gd.ndkproxy.util;

import app.policy.config.ApkScanConfig;

public class ToolbarConfig extends ApkScanConfig {  }
