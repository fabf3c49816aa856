/*
 * Hook that lets another component act on a profile after PolicyManager saves it.
 */
package policy;

import app.contacts.model.Profile;

public interface PolicyInterceptor {

    void intercept(Profile profile);
}
