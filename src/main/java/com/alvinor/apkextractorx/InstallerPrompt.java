/*
 * The class declares no fields or methods and holds no behaviour.
 */
package com.alvinor.apkextractorx;

public final class InstallerPrompt {
}
