// Stand-in for the container SDK.
package com.solmetro.gd.pki;

import java.util.Date;

/** A certificate as the container describes it. */
public class Certificate {
    public String issuer;
    public String subjectName;
    public String subjectAlternativeName;
    public String keyUsage;
    public Date notBeforeDate;
    public Date notAfterDate;
    public String serialNumber;

    public String getIssuer() {
        return issuer;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getSubjectAlternativeName() {
        return subjectAlternativeName;
    }

    public String getKeyUsage() {
        return keyUsage;
    }

    public Date getNotBeforeDate() {
        return notBeforeDate;
    }

    public Date getNotAfterDate() {
        return notAfterDate;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
