/*
 * Loads an item's body text and its attachments in one background pass and returns both as a
 * single result. The body is read from the file named by the path parameter when that file exists.
 * For body type 2 the body is treated as HTML: it is checked for emptiness with jsoup, then
 * sanitized, re-serialized and linkified, and image tags are stripped when there are no
 * attachments. Other body types are returned as read. The attachment filter is chosen by app type.
 */
package app.message.body;

import android.content.Context;
import android.net.Uri;

import app.attachment.db.AttachmentTable;
import app.attachment.db.filter.AttachmentsWithContentByParentLocalFilter;
import app.attachment.db.filter.AttachmentsWithContentNotDeletedFilter;
import app.dao.BaseDao;
import app.dao.query.QueryExecutor;
import app.io.FileStorage;
import b.a.loader.ResultLoader;
import app.util.html.HtmlPatterns;
import app.html.spans.UemStoreLinkRule;
import app.html.spans.UrlUtils;
import app.sync4.SkippedHtmlTags;
import app.gcs2.AppConstants;
import app.gcs2.HtmlSanitizer;
import app.gcs2.ServiceLocator;

import com.garrobex.attachment.AttachmentEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import org.apache.commons.lang3.StringUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class BodyLoader extends ResultLoader {

    public final BodyLoader.BodyLoaderParams params;
    public final FileStorage<?, ?> fileStorage;
    public final AttachmentTable attachmentStore;

    public static final class BodyLoaderResult {
        public final String body;
        public final List<AttachmentEntity> attachments;

        /**
         * Both arguments must be non-null; the attachment list is stored by reference as given.
         */
        public BodyLoaderResult(String body, List<? extends AttachmentEntity> bodyAttachments) {
            Intrinsics.checkNotNullParameter(body, "body");
            Intrinsics.checkNotNullParameter(bodyAttachments, "bodyAttachments");
            this.body = body;
            this.attachments = (List<AttachmentEntity>) bodyAttachments;
        }
    }

    public static final class BodyLoaderParams {
        public final long entityId;
        public final int bodyType;
        public final String bodyPath;

        /**
         * A null bodyPath fails at once, while an empty or blank one is accepted and produces an
         * empty body.
         */
        public BodyLoaderParams(long entityId, int bodyType,
                String bodyPath) {
            Intrinsics.checkNotNullParameter(bodyPath, "bodyPath");
            this.entityId = entityId;
            this.bodyType = bodyType;
            this.bodyPath = bodyPath;
        }
    }

    public BodyLoader(Context context, BodyLoader.BodyLoaderParams params) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(params, "params");
        this.params = params;
        // Construction fails if no FileStorage is registered; the attachment table may be absent
        // and is checked at load time.
        Object o = ServiceLocator.get(FileStorage.class);
        Intrinsics.checkNotNullExpressionValue(o, "ServiceLocator.get(FileStorage::class.java)");
        this.fileStorage = (FileStorage) o;
        this.attachmentStore = ServiceLocator.get(AttachmentTable.class);
    }

    @Override
    public Object loadInBackground() {
        BodyLoader.BodyLoaderParams params = this.params;
        // A null or blank path skips file access, so the body stays the empty string.
        boolean hasBodyPath = params != null && StringUtils.isNotBlank(params.bodyPath);
        String body = "";
        String originalBody = "";
        if (hasBodyPath) {
            originalBody = this.params.bodyPath;
            Uri fileUri = Uri.parse(originalBody);
            FileStorage<?, ?> storage = this.fileStorage;
            Intrinsics.checkNotNullExpressionValue(fileUri, "fileUri");
            // The path string is parsed as a URI and its path component is checked. When no file
            // exists there, the path string itself remains as the body text.
            if (storage.fileExists(fileUri.getPath())) {
                originalBody = this.fileStorage.readText(fileUri);
                Intrinsics.checkNotNullExpressionValue(originalBody, "fileStorage.getAsString(fileUri)");
            }
        } else {
            originalBody = "";
        }

        BaseDao attachmentStore = this.attachmentStore;
        List attachments;
        if (attachmentStore != null) {
            long entityId = this.params.entityId;
            AppConstants.AppType storeMode = AppConstants.appType;
            int ordinal;
            QueryExecutor filter;
            // A null app type or ordinal 0 or 1 takes the not-deleted filter, and ordinal 2 takes
            // the parent-local filter. Any other ordinal throws and ends the load.
            if (storeMode != null && (ordinal = storeMode.ordinal()) != 0 && ordinal != 1) {
                if (ordinal != 2) {
                    throw new NoWhenBranchMatchedException();
                }
                filter = new AttachmentsWithContentByParentLocalFilter(entityId);
            } else {
                filter = new AttachmentsWithContentNotDeletedFilter(entityId);
            }
            attachments = attachmentStore.query(filter, attachmentStore.mapper);
        } else {
            // Without an attachment table, the result carries an empty list.
            attachments = new ArrayList<>(0);
        }

        // Only body type 2 goes through the HTML checks; any other type is returned exactly as
        // loaded.
        if (this.params.bodyType == 2) {
            // A body without text and without any of the listed tags counts as empty
            boolean emptyBody = true;
            if (!StringUtils.isEmpty(originalBody)) {
                Document document = Jsoup.parse(String.valueOf(originalBody));
                Element bodyElement = document.body();
                // A null element from document.body() leaves emptyBody true, so the body becomes the
                // empty string.
                if (bodyElement != null) {
                    if (StringUtils.isEmpty(document.text())) {
                        // HTML with no text still counts as content if it contains any of the
                        // listed tags; otherwise the body becomes the empty string.
                        for (String tag : SkippedHtmlTags.ignoredTags) {
                            if (!bodyElement.getElementsByTag(tag).isEmpty()) {
                                emptyBody = false;
                                break;
                            }
                        }
                    } else {
                        emptyBody = false;
                    }
                }
            }

            if (!emptyBody) {
                // The body is sanitized first, then parsed and re-serialized with jsoup, which
                // emits a full html document, and links are then added using a single rule.
                originalBody = HtmlSanitizer.sanitize(originalBody);
                Intrinsics.checkNotNullExpressionValue(originalBody, "HtmlSanitizer.sanitize(originalBody)");
                originalBody = UrlUtils.linkify(Jsoup.parse(originalBody).toString(), Collections.singletonList(new UemStoreLinkRule()));
                Intrinsics.checkNotNullExpressionValue(originalBody, "TextUtilities.fixUemLinks(originalBody)");
                HtmlPatterns patterns = HtmlPatterns.instance;
                Intrinsics.checkNotNullParameter(originalBody, "originalBody");
                Intrinsics.checkNotNullParameter(attachments, "inlineAttachments");
                // With no attachments, every match of the image tag pattern is removed from the
                // HTML.
                if (attachments.isEmpty()) {
                    originalBody = HtmlPatterns.imgTagPattern.replace(originalBody, "");
                }
                body = originalBody;
            }
        } else {
            body = originalBody;
        }

        return new BodyLoader.BodyLoaderResult(body, attachments);
    }

}
