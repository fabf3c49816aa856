/*
 * Identifies an item by package name and integer type, for use as a hash map key; equals and
 * hashCode ignore provider, so a key built without one matches a key that has one.
 */
package app.launcher.section;

public class ComponentKey {

    public String packageName;
    public int type;
    public AppEntry provider;

    public ComponentKey(String packageName, int type, AppEntry provider) {
        this.packageName = packageName;
        this.type = type;
        this.provider = provider;
    }

    public ComponentKey(String packageName, int type) {
        this(packageName, type, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ComponentKey.class != obj.getClass()) {
            return false;
        }
        ComponentKey key = (ComponentKey) obj;
        if (this.type != key.type) {
            return false;
        }
        String name = this.packageName;
        String otherName = key.packageName;
        return name != null ? name.equals(otherName) : otherName == null;
    }

    @Override
    public int hashCode() {
        String name = this.packageName;
        // A null packageName hashes as 0; for ("a", 1) the result is 97 * 31 + 1 = 3008.
        return ((name != null ? name.hashCode() : 0) * 31) + this.type;
    }
}
