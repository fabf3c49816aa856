/*
 * Implements the document editor's data-leak callbacks. initDataLeakHandlers must run first: it
 * stores the config, gets the secure file system, registers the link handlers and creates a
 * temporary "dataleak" folder. Links are dispatched through the LinkRouter when URL launching is
 * enabled. finaliseDataLeakHandlers removes the folder and clears the router. Most editor actions
 * such as save, share, print and insert only log a warning, while pause and post-save complete at
 * once.
 */
package app.artifex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.links.HttpLinkHandler;
import app.links.HttpsLinkHandler;
import app.links.IntentAppLauncher;
import app.links.LinkRouter;
import app.links.MailToHandler;
import app.links.TelLinkHandler;
import app.policy.PolicyAccess;
import app.gcs2.AppLog;
import app.gcs.policy.PolicyManager;
import app.gcs.transfer.EmailSender;
import app.gcs.transfer.UrlOpener;

import com.artifex.solib.ArDkDoc;
import com.artifex.solib.ArDkLib;
import com.artifex.solib.ConfigOptions;
import com.artifex.solib.SOSecureFS;
import com.artifex.sonui.editor.NUIDocView;
import com.artifex.sonui.editor.SOCustomSaveComplete;
import com.artifex.sonui.editor.SODataLeakHandlers;
import com.artifex.sonui.editor.SODocSession;
import com.artifex.sonui.editor.SOSaveAsComplete;

import java.io.File;
import java.io.IOException;

public final class SecureDataLeakHandlers implements SODataLeakHandlers {

    public ConfigOptions config;
    public SOSecureFS secureFS;
    public String secureFolderPath;

    /**
     * Router with http, https, tel and mailto handlers, filled by initLinkResolver and emptied by
     * finaliseDataLeakHandlers.
     */
    public LinkRouter linkResolver;

    /**
     * Deletes children before the file itself, because File.delete fails on a non-empty directory.
     * A plain file, or an unreadable directory, gives null from listFiles and is deleted directly.
     */
    public final void deleteRecursively(File file) {
        File[] allContents = file.listFiles();

        if (allContents != null) {
            for (File fileToBeRemoved : allContents)
                deleteRecursively(fileToBeRemoved);
        }

        if (!file.delete()) {
            AppLog.logInfo(this, "Couldn't delete file");
        }
    }

    /**
     * Each handler gets its own logger and error-callback singletons. The web and tel handlers
     * also get a fresh launcher and policy wrapper bound to the given activity.
     */
    public final void initLinkResolver(Activity activity) {
        linkResolver = new LinkRouter();
        //register uri handlers
        linkResolver.register(new HttpLinkHandler(WebUriLogger.INSTANCE, WebLinkErrorHandler.INSTANCE, new IntentAppLauncher(activity), new PolicyAccess(PolicyManager.getInstance()), new UrlOpener()));
        linkResolver.register(new HttpsLinkHandler(AltWebUriLogger.INSTANCE, AltWebLinkErrorHandler.INSTANCE, new IntentAppLauncher(activity), new PolicyAccess(PolicyManager.getInstance()), new UrlOpener()));
        linkResolver.register(new TelLinkHandler(TelUriLogger.INSTANCE, TelLinkErrorHandler.INSTANCE, new IntentAppLauncher(activity), new PolicyAccess(PolicyManager.getInstance())));
        // The mailto handler is built without a launcher or policy check and sends through
        // EmailSender instead.
        linkResolver.register(new MailToHandler(MailToUriLogger.INSTANCE, MailToLinkErrorHandler.INSTANCE, new EmailSender()));
    }

    @Override
    public void customSaveHandler(String s, ArDkDoc soDoc, String s1, SOCustomSaveComplete soCustomSaveComplete) {
        AppLog.logWarning(this, "DataLeakHandlers#customSaveHandler() called");
    }

    @Override
    public void doInsert() {
        AppLog.logWarning(this, "DataLeakHandlers#doInsert() called");
    }

    @Override
    public void finaliseDataLeakHandlers() {
        // Uses the secure file system when one was obtained; otherwise it deletes the folder from
        // the plain file system.
        if (secureFS != null)
            secureFS.recursivelyRemoveDirectory(secureFolderPath);
        else
            deleteRecursively(new File(secureFolderPath));

        linkResolver.handlers.clear();
    }

    @Override
    public void initDataLeakHandlers(Activity activity, ConfigOptions configOptions) throws IOException {
        // The config is stored before anything can fail, so launchUrlHandler can read it even if
        // the secure file system is unavailable.
        config = configOptions;

        try {
            secureFS = ArDkLib.getSecureFS();
            // A null secure FS is turned into ClassNotFoundException so that it takes the same
            // logged path as a missing implementation class.
            if (secureFS == null)
                throw new ClassNotFoundException();
            // The link router is registered only after a secure FS is found; any caught failure
            // skips it and falls through to the check below.
            initLinkResolver(activity);
        } catch (ClassNotFoundException e) {
            AppLog.logWarning(this, "SecureFS implementation unavailable");
        } catch (ExceptionInInitializerError e) {
            AppLog.logInfo(this, String.format("DataLeakHandlers experienced unexpected exception [%s]", ExceptionInInitializerError.class.getSimpleName()));
        } catch (LinkageError e) {
            AppLog.logInfo(this, String.format("DataLeakHandlers experienced unexpected exception [%s]", LinkageError.class.getSimpleName()));
        } catch (SecurityException e) {
            AppLog.logInfo(this, String.format("DataLeakHandlers experienced unexpected exception [%s]", SecurityException.class.getSimpleName()));
        }

        if (secureFS != null) {
            // The folder is the secure temp path plus "dataleak" with a trailing separator; a temp
            // path "/t" gives "/t/dataleak/".
            secureFolderPath = secureFS.getTempPath() + File.separator + "dataleak" + File.separator;
            if (!secureFS.fileExists(secureFolderPath))
                if (!secureFS.createDirectory(secureFolderPath))
                    throw new IOException("Cannot create secure folder in secure file system for Artifex");
        } else {
            // Reached whenever the earlier steps left secureFS null, so a failure to get the
            // secure file system ends initialisation with this exception.
            throw new SecurityException("Cannot initialize secure file system for Artifex");
        }
    }

    @Override
    public void insertImageHandler(NUIDocView docView) {
        AppLog.logWarning(this, "DataLeakHandlers#insertImageHandler() called");
    }

    @Override
    public void insertPhotoHandler(NUIDocView docView) {
        AppLog.logWarning(this, "DataLeakHandlers#insertPhoto() called");
    }

    @Override
    public void launchUrlHandler(final String link) throws UnsupportedOperationException {

        // When URL launching is disabled in the config, every link is refused with
        // UnsupportedOperationException before it is parsed.
        if (!config.isLaunchUrlEnabled())
            throw new UnsupportedOperationException();

        final Uri uriLink = Uri.parse(link);

        // Only links whose scheme a registered handler accepts are dispatched; any other scheme is
        // logged at verbose level and dropped.
        if (linkResolver.canHandle(uriLink)) {
            linkResolver.dispatch(uriLink);
        } else {
            AppLog.logVerboseMessage(this, "LinkResolver", new StringBuilder("Can't handle ").append(uriLink.getScheme()).append(" scheme").toString());
        }
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {
        AppLog.logWarning(this, "DataLeakHandlers#onActivityResult() called");
    }

    @Override
    public void openInHandler(String s, ArDkDoc doc) {
        AppLog.logWarning(this, "DataLeakHandlers#openInHandler() called");
    }

    @Override
    public void openPdfInHandler(String s, ArDkDoc doc) {
        AppLog.logWarning(this, "DataLeakHandlers#openPdfInHandler() called");
    }

    @Override
    public void pauseHandler(ArDkDoc arDkDoc, boolean b, Runnable runnable) {
        // Runs the continuation right away on the calling thread, with no pause-time handling.
        runnable.run();
    }

    @Override
    public void postSaveHandler(SOSaveAsComplete completionCallback) {
        // Reports save completion at once with code 0 and a null path, without any save work.
        completionCallback.onComplete(0, null);
    }


    @Override
    public void printHandler(SODocSession session) {
        AppLog.logWarning(this, "DataLeakHandlers#printHandler() called");
    }

    @Override
    public void saveAsHandler(String s, ArDkDoc doc, SOSaveAsComplete completionCallback) {
        AppLog.logWarning(this, "DataLeakHandlers#saveAsHandler() called");
    }

    @Override
    public void saveAsPdfHandler(String s, ArDkDoc doc) {
        AppLog.logWarning(this, "DataLeakHandlers#saveAsPdfHandler() called");
    }

    @Override
    public void shareHandler(String s, ArDkDoc doc) {
        AppLog.logWarning(this, "DataLeakHandlers#shareHandler() called");
    }

}
