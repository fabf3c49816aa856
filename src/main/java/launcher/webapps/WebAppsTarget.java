package launcher.webapps;

// Receiver of web app updates; implemented by the launch section manager.
public interface WebAppsTarget
{
}
