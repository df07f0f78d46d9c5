package io.flutter.face.entity;
public class AppInfo {
    public AppInfo(String label, String packageName, boolean isSystem) {}
}
