/*
 * Serves inter-app "launch" requests by checking, in order, the operation name, the exact version
 * string and that params is a Map. It then routes on the map's "location" entry to a task or note
 * service, which it looks up by name in ServiceLocator. Every failed check or missing service
 * rejects the request with a matching GDServiceErrorCode and returns false, so each failure path
 * rejects exactly once. The only state is the Context given at construction, which is handed to
 * the chosen service together with the request id so that service can answer later.
 */
package app.launch;

import android.content.Context;

import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import app.gcs.transfer.RequestContext;
import app.gcs.transfer.RequestHandler;
import app.notes2.NoteService;
import app.tasks.TaskService;

import com.solmetro.gd.icc.GDServiceErrorCode;

import java.util.Map;

public class LaunchIccHandler extends RequestHandler {

    /**
     * Handed to every service call below; the constructor sets it, but the field is public, so any
     * holder can replace it before a request arrives.
     */
    public Context context;

    public LaunchIccHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean handleRequest(RequestContext request) {
        // Only 'launch' method should dispatch here, but we'll guard
        if (!"launch".equals(request.operation)) {
            AppLog.logVerboseMessage(this, "gp-icc", "handleRequest: unsupported method " + request.operation);
            request.reject(GDServiceErrorCode.GDServicesErrorMethodNotFound);
            return false;
        }

        // Validate the version number and return a compatibility error if needed
        if (!"1.0.0.0".equals(request.version)) {
            AppLog.logVerboseMessage(this, "gp-icc", "handleRequest: unsupported version " + request.version);
            request.reject(GDServiceErrorCode.GDServicesErrorServiceVersionNotFound);
            return false;
        }

        // Expect a map containing details on the location to launch
        if (request.params == null || !(request.params instanceof Map)) {
            // A null params and a non-Map value such as a List both reach this branch, because
            // instanceof is false for null.
            AppLog.logVerboseMessage(this, "gp-icc", "handleRequest: responding with InvalidParams");
            request.reject(GDServiceErrorCode.GDServicesErrorInvalidParams);
            return false;
        }

        // Read the launch location from request params
        Map map = (Map) (request.params);

        // A missing "location" key gives null, which matches no case below and falls to the final
        // else branch with InvalidParams; a non-String value throws ClassCastException at this
        // cast instead.
        String action = (String) map.get("location");

        // Log the new request
        AppLog.logErrorMessage(this, "gp-icc", "launcher icc request: " + request.operation + ":" + action);

        // Process specific action
        if ("NewTask".equals(action)) {
            // Services are looked up by their registered name on each request, so a service
            // registered after this handler was built is still found; null means none is
            // registered under that name.
            TaskService taskService = (TaskService) ServiceLocator.getService("TaskServiceApi");
            if (taskService != null) {
                taskService.newTask(context, request.requestId);
                return true;
            } else {
                AppLog.logVerboseMessage(this, "gp-icc", "failed to find task service");
                request.reject(GDServiceErrorCode.GDServicesErrorServiceNotFound);
            }
        } else if ("LaunchTasks".equals(action)) {
            TaskService taskService = (TaskService) ServiceLocator.getService("TaskServiceApi");
            if (taskService != null) {
                taskService.launchTasks(context, request.requestId);
                return false;
            } else {
                AppLog.logVerboseMessage(this, "gp-icc", "failed to find task service");
                request.reject(GDServiceErrorCode.GDServicesErrorServiceNotFound);
            }
        } else if ("NewNote".equals(action)) {
            NoteService noteService = (NoteService) ServiceLocator.getService("NoteServiceApi");
            if (noteService != null) {
                noteService.newNote(context, request.requestId);
                return true;
            } else {
                AppLog.logVerboseMessage(this, "gp-icc", "failed to find note service");
                request.reject(GDServiceErrorCode.GDServicesErrorServiceNotFound);
            }
        } else if ("LaunchNotes".equals(action)) {
            NoteService noteService = (NoteService) ServiceLocator.getService("NoteServiceApi");
            if (noteService != null) {
                noteService.launchNotes(context, request.requestId);
                return false;
            } else {
                AppLog.logVerboseMessage(this, "gp-icc", "failed to find note service");
                request.reject(GDServiceErrorCode.GDServicesErrorServiceNotFound);
            }
        } else {
            // The specified location is not supported, return an error
            AppLog.logVerboseMessage(this, "gp-icc", "handleRequest: responding with InvalidParams for action " + action);
            request.reject(GDServiceErrorCode.GDServicesErrorInvalidParams);
            return false;
        }
        // Reached only after a service lookup returned null and the request has already been
        // rejected.
        return false;
    }

}
