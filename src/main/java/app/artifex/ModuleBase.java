/*
 * Empty base class that has only a public no-argument constructor.
 */
package app.artifex;

public class ModuleBase {
    public ModuleBase() {
    }
}
