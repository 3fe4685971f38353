/*
 * Holds one URL, or the message from a failed attempt to build it. Every accessor treats an absent
 * URL as nothing: getRef and getHost return null, hashCode returns 0, isValid and equals return
 * false, and toString gives "null".
 */
import java.net.MalformedURLException;
import java.net.URL;

public class ResourceLocation
{
  private String errorMessage;
  private URL url;

  public String getRef() {
    String referenceString;
    if (url != null) {
      referenceString = url.getRef();
    } else {
      referenceString = null;
    }
    return referenceString;
  }

  public String toString() {
    return new StringBuffer().append("")
      .append(url).toString();
  }

  public ResourceLocation(URL acceptedURL) {
    url = acceptedURL;
  }

  public ResourceLocation(ResourceLocation baseLocation,
                                String fileDescriptor) {
    // If the base's own URL failed, toUrl throws here and that message is kept as well. A base
    // holding a null URL makes the descriptor parse as an absolute URL.
    try {
      url = new URL(baseLocation.toUrl(), fileDescriptor);
    } catch (MalformedURLException e) {
      errorMessage = e.getMessage();
    }
  }

  public int hashCode() {
    int hashCode;
    if (url != null) {
      hashCode = url.hashCode();
    } else {
      hashCode = 0;
    }
    return hashCode;
  }

  public String getHost() {
    String hostName = (url != null) ? url.getHost() : null;
    return hostName;
  }

  public boolean equals(Object other) {
    if (url == null || !(other instanceof ResourceLocation)) {
      return false;
    }
    return url.equals(((ResourceLocation) other).url);
  }

  public URL toUrl() throws MalformedURLException {
    // Replays a stored construction failure on every call. Otherwise it returns the URL, which may
    // be null.
    if (errorMessage != null) {
      throw new MalformedURLException(errorMessage);
    }
    return url;
  }

  public boolean isValid() {
    return (url != null) ? true : false;
  }
}
