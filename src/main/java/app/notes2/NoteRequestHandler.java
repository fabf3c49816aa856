package app.notes2;

import android.content.Context;

import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import app.gcs.transfer.RequestContext;
import app.gcs.transfer.RequestHandler;

import com.solmetro.gd.icc.GDServiceErrorCode;

import java.util.ArrayList;
import java.util.Map;

/**
 * Processes a request from a note app (e.g. Notes) to create a note.
 */
public class NoteRequestHandler extends RequestHandler {
    public Context context;


    public NoteRequestHandler(Context context) {
        this.context = context;
    }

    /**
     * The version is checked before the method, so a request wrong in both is rejected for its
     * version.
     */
    @Override
    public boolean handleRequest(RequestContext request) {
        AppLog.logErrorMessage( this, "gp-icc", "handleRequest: "
                + request.toString());
        // Validate the version number and return a compatibility error if needed
        if (!"1.0.0.0".equals(request.version)) {
            request.reject(GDServiceErrorCode.GDServicesErrorServiceVersionNotFound);
            return false;
        }

        // The only method supported is 'createNote'
        if ("createNote".equals(request.operation)) {
            return processCreateNoteRequest(request);
        } else {
            // Abort on error
            AppLog.logVerboseMessage(this, "gp-icc",
                    "unsupported method: " + request.operation);
            request.reject(GDServiceErrorCode.GDServicesErrorMethodNotFound);
            return false;
        }

    }

    /**
     * Processes the create note request
     * @param request the incoming request
     * @return whether the note was handed to the note service
     */
    private boolean processCreateNoteRequest(RequestContext request) {
        // Expect non-null parameters that describe the note
        Map params;
        // A null params value passes this cast; only an object that is not a Map is rejected here.
        try {
            params = (Map)request.params;
        } catch (ClassCastException e) {
            AppLog.logVerboseMessage(this, "gp-icc",
                    "processCreateNoteRequest: " + e.getMessage());

            // Abort on invalid parameters
            request.reject(GDServiceErrorCode.GDServicesErrorInvalidParams);
            return false;
        }

        if (params == null) {
            request.reject(GDServiceErrorCode.GDServicesErrorInvalidParams);
            return false;
        }

        // Extract parameters
        String title = getStringParam("title", params, request, "");
        String description = getStringParam("description", params, request, "");
        String descriptionContentType = getStringParam("descriptionContentType", params, request, "text/plain");

        // Get categories
        ArrayList<String> categories = null;
        try {
            Object oCats = params.get("categories");
            if (oCats != null) {
                @SuppressWarnings("unchecked")
                ArrayList<String> oCats2 = (ArrayList<String>) oCats;

                // Copying element by element casts each one, so a non-String element throws here,
                // inside the try, and not later in the note service.
                categories = new ArrayList<>(oCats2.size());
                for (String s : oCats2) {
                    categories.add(s);
                }
            }
        } catch (ClassCastException e) {
            String msg = "getStringListParam: " + e.getMessage();
            AppLog.logVerboseMessage(RequestHandler.class, "gp-icc", msg);
            request.respondWithError(1,
                    "invalid parameter 'categories'", null);
            // Discard any partly copied list so the note service never receives a partial one.
            categories = null;
        }

        // Hand the note to the note service
        boolean result = false;
        // The result stays false unless the note service was found and createNote was called.
        NoteService noteService = (NoteService) ServiceLocator.getService("NoteServiceApi");
        if (noteService != null) {
            noteService.createNote(context, title, description, descriptionContentType, categories, request.requestId);
            result = true;
        } else {
            // Abort on error
            AppLog.logVerboseMessage(this, "gp-icc", "failed to find note service");
            request.reject(GDServiceErrorCode.GDServicesErrorServiceNotFound);
        }

        return result;
    }

}
