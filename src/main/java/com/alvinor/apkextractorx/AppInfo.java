/*
 * Mutable record for one APK, filled in by AppListManager for installed packages and for archive
 * files in the backup folder, then read back for display, matching and moving. Size and time are
 * each held in two forms: size as a raw byte count and as display text, time as epoch milliseconds
 * and as date text. The setters do not keep the two forms of a pair in step.
 */
package com.alvinor.apkextractorx;

/**
 * equals is not overridden, so list removal only finds the very same instance.
 */
public final class AppInfo {
	private String label;
	private String packageName;
	private String versionName;
	private int versionCode;
	private String description;
	private String path;
	private String formattedSize;
	/**
	 * Byte count from File.length, stored as a double.
	 */
	private double sizeBytes;
	private String date;
	private long lastModified;
	private boolean selected;
	/**
	 * Set when an installed package and a backup share package name and version code, or when the
	 * app is queued for backup.
	 */
	private boolean backedUp;

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public final String getVersionName() {
		return versionName;
	}

	public final void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public final int getVersionCode() {
		return versionCode;
	}

	public final void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final String getFormattedSize() {
		return formattedSize;
	}

	public final void setFormattedSize(String size) {
		this.formattedSize = size;
	}

	public final double getSizeBytes() {
		return sizeBytes;
	}
	
	public final void setSizeBytes(final double sizeBytes) {
		this.sizeBytes = sizeBytes;
	}

	public final String getDate() {
		return date;
	}

	public final void setDate(String date) {
		this.date = date;
	}

	public final void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	
	public final long getLastModified() {
		return this.lastModified;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final boolean isBackedUp() {
		return backedUp;
	}

	public final void setBackedUp(boolean backedUp) {
		this.backedUp = backedUp;
	}

}
