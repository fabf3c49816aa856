package io.file;

/**
 * Passed to XmlMapCodecImpl; holds no state.
 */
public class XmlContext {
}
