/*
 * Immutable value snapshot of an attachment entity's server id, parent id, name, size and inline
 * flag, with equality and hashing over all five fields.
 */
package app.attachment3;

import com.garrobex.attachment.AttachmentEntity;

import java.util.Objects;

public class AttachmentInfo {
	public final String attachmentId;
	public final String parentServerId;
	public final String name;
	public final long fileSize;
	public final boolean isInline;

	/**
	 * Copies the fields once, so later changes to the entity are not reflected here.
	 */
	public AttachmentInfo(AttachmentEntity attachmentEntity) {
		this.attachmentId = attachmentEntity.serverId;
		this.parentServerId = attachmentEntity.parentServerId;
		this.name = attachmentEntity.name;
		this.fileSize = attachmentEntity.size;
		this.isInline = attachmentEntity.inline;
	}

	/**
	 * Value equality lets separately built infos for the same entity match, so List.remove in
	 * InlineImagesDownloadBatch finds the instance carried by a progress event.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || AttachmentInfo.class != o.getClass()) return false;
		AttachmentInfo that = (AttachmentInfo) o;
		return fileSize == that.fileSize &&
			isInline == that.isInline &&
			Objects.equals(attachmentId, that.attachmentId) &&
			Objects.equals(parentServerId, that.parentServerId) &&
			Objects.equals(name, that.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(attachmentId, parentServerId, name, fileSize, isInline);
	}

	@Override
	public String toString() {
		return "AttachmentInfo{" +
			"attachmentId='" + attachmentId + '\'' +
			", parentServerId='" + parentServerId + '\'' +
			", name='" + name + '\'' +
			", fileSize=" + fileSize +
			", isInline=" + isInline +
			'}';
	}
}
