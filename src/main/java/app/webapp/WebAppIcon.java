/*
 * Pairs an id with an image kept as an encoded string. toString prints both in full, so a large
 * image gives long output.
 */
package app.webapp;

public class WebAppIcon {
    public String id;
    public String encodedImage;

    public WebAppIcon(String id, String encodedImage){
        this.id = id;
        this.encodedImage = encodedImage;
    }

    @Override
    public String toString() {
        return "WebAppIcon{" +
                "id='" + id + '\'' +
                ", encodedImage='" + encodedImage + '\'' +
                '}';
    }
}
