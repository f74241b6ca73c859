/*
 * Process-wide singleton holding a domain URL and a set of static resource URLs; the setters
 * ignore null or empty input, so once a value is stored it cannot be cleared through them.
 */
package io.flutter.plugins.webviewflutter;

import java.util.Set;

public class WebStaticResource {

  //单例对象
  public static final WebStaticResource instance = new WebStaticResource();

  public String domainUrl = "";
  public Set<String> staticUrls = null;

  public static WebStaticResource getInstance() {
    return instance;
  }

  public String getDomainUrl() {
    return domainUrl;
  }

  public Set<String> getStaticUrls() {
    return staticUrls;
  }

  public void setDomainUrl(String domainUrl) {
    if (domainUrl != null && !domainUrl.isEmpty()) {
      this.domainUrl = domainUrl;
    }
  }

  /**
   * Stores the caller's set itself rather than a copy, so later changes the caller makes to that
   * set are visible through getStaticUrls.
   */
  public void setStaticUrls(Set<String> staticUrls) {
    if (staticUrls != null && staticUrls.size() > 0) {
      this.staticUrls = staticUrls;
    }
  }
}
