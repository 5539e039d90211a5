/*
 * Mutable holder for the package and class names used in a page-route injection. isValid reports
 * whether both names are usable.
 */
package lte.trunk.terminal.contacts.bean;

import android.text.TextUtils;

/**
 * 注入时使用的中间对象，主要用于存储注入时的参数
 */
public class PageRouteInjectionInfo {

  private String packageNameString;

  private String classNameString;

  public PageRouteInjectionInfo(String packageName, String className) {
    this.packageNameString = packageName;
    this.classNameString = className;
  }

  public String getPackageName() {
    return packageNameString;
  }

  public void setPackageName(String packageName) {
    this.packageNameString = packageName;
  }

  public String getClassName() {
    return classNameString;
  }

  public void setClassName(String className) {
    this.classNameString = className;
  }

  /**
   * 判断存储的参数是否有效
   */
  public boolean isValid() {
    // True only when both names are non-null and non-empty. For example, ("pkg", "") gives false.
    return !TextUtils.isEmpty(packageNameString) && !TextUtils.isEmpty(classNameString);
  }

  @Override
  public String toString() {
    return "PageRouteInjectionInfo{" +
        "packageName='" + packageNameString + '\'' +
        ", className='" + classNameString + '\'' +
        '}';
  }
}
