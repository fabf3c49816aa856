/*
 * Decides whether an attachment is one of the office or text documents listed here, using the base
 * filter's content-type match first and falling back to its file-name match.
 */
package app.artifex;

import app.attachment3.AttachmentFilter;

import com.garrobex.attachment.AttachmentEntity;

import kotlin.collections.SetsKt;

import java.util.Set;

/**
 * Accepts the documents the Artifex viewer opens, by content type or, failing that, by file name.
 */
public final class PassThroughAttachmentFilter extends AttachmentFilter {
    /**
     * Eight content types: PDF, plain text, and Word, Excel and PowerPoint in both their binary
     * and OOXML forms.
     */
    public final Set<String> documentMimeTypes = SetsKt.hashSetOf("application/pdf", "text/plain",
            "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation");

    @Override
    public Set<String> getMimeTypes() {
        return documentMimeTypes;
    }

    @Override
    public boolean accepts(AttachmentEntity attachment) {
        // The name check runs only when the content-type check fails, because || short-circuits.
        return matchesMimeType(attachment.contentType) || matchesFilename(attachment.name);
    }
}
