/*
 * Plain value holder; serialized by reflection, its private field names become the JSON keys, so
 * renaming a field changes the output.
 */
package io.flutter.face.entity;

/** One installed app, as Gson writes it into getAndroidInstalledApp's JSON list. */
public class AppInfo {
    private final String label;
    private final String packageName;
    private final boolean isSystem;

    public AppInfo(String label, String packageName, boolean isSystem) {
        this.label = label;
        this.packageName = packageName;
        this.isSystem = isSystem;
    }
}
