/*
 * Holds one video folder as read by loadFolders: bucket id and name, the date-taken text and path
 * of one of its videos, and how many videos it has. The folder list shows the name and count.
 */
package com.brinomex.audiocutter;

public class GalleryPhotoAlbum {

	private long bucketId;
	private String bucketName;
	private String dateTaken;
	private String data;
	private int totalCount;

	public long getBucketId() {
		return bucketId;
	}

	public String getBucketName() {
		return bucketName;
	}

	public String getData() {
		return data;
	}

	public String getDateTaken() {
		return dateTaken;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setBucketId(long bucketId) {
		this.bucketId = bucketId;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDateTaken(String dateTaken) {
		this.dateTaken = dateTaken;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
