// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.apache.http.auth;

public class NTCredentials extends org.apache.http.auth.NTCredentials {
    public NTCredentials(String userName, String password, String workstation, String domain) {
        super(userName, password, workstation, domain);
    }
}
