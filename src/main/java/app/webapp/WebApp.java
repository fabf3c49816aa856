/*
 * Plain value holder for one web app entry: position, id, name, icon change key and optional
 * extras.
 */
package app.webapp;

public class WebApp {
    public int position;
    public String id;
    public String name;
    public String iconChangeKey;
    public WebAppExtras webAppExtras;

    /**
     * The icon argument is stored as iconChangeKey.
     */
    public WebApp(int position, String id, String name, String icon, WebAppExtras webAppExtras) {
        this.position = position;
        this.id = id;
        this.name = name;
        this.iconChangeKey = icon;
        this.webAppExtras = webAppExtras;
    }

    /**
     * Two entries are equal only when all five fields match, and a null field matches only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WebApp webApp = (WebApp) o;

        if (position != webApp.position) return false;
        if (id != null ? !id.equals(webApp.id) : webApp.id != null)
            return false;
        if (name != null ? !name.equals(webApp.name) : webApp.name != null)
            return false;
        if (iconChangeKey != null ? !iconChangeKey.equals(webApp.iconChangeKey) : webApp.iconChangeKey != null)
            return false;
        return webAppExtras != null ? webAppExtras.equals(webApp.webAppExtras) : webApp.webAppExtras == null;
    }

    /**
     * Mixes the same five fields as equals, so equal objects hash alike. For example, a null id,
     * name, key and extras with position 3 give 3.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (iconChangeKey != null ? iconChangeKey.hashCode() : 0);
        result = 31 * result + (webAppExtras != null ? webAppExtras.hashCode() : 0);
        result = 31 * result + position;
        return result;
    }

    /**
     * position is left out, so entries that differ only in position print the same.
     */
    @Override
    public String toString() {
        return "WebApp{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", iconChangeKey='" + iconChangeKey + '\'' +
                ", webAppExtras=" + webAppExtras +
                '}';
    }

}
