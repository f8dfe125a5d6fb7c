/*
 * Resolves one redirect hop. It sends a GET with automatic redirects turned off and returns the
 * first Location header of a 301 or 302 reply; otherwise it returns the URL it was given.
 */
package unnamed;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class UrlUtils {
	
	public static String resolveRedirect(String url) {
		String result = url;
		DefaultHttpClient client = null;
		
		try {
			client = new DefaultHttpClient();
			// Returning false here stops the client from following redirects, so the 3xx status
			// reaches the check below.
			client.setRedirectHandler(new RedirectHandler() {
				@Override
				public URI getLocationURI(HttpResponse response, HttpContext context) {
					return null;
				}
				
				@Override
				public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
					return false;
				}
			});
			
			HttpResponse response = client.execute(new HttpGet(url));
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_MOVED_TEMPORARILY || status == HttpStatus.SC_MOVED_PERMANENTLY) {
				Header[] headers = response.getHeaders("Location");
				if (headers != null && headers.length > 0) {
					result = headers[0].getValue();
					// Only spaces are percent-encoded; all other characters pass through
					// unchanged.
					result = result.replace(" ", "%20");
				}
			}
		}
		catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
		finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		
		return result;
	}
}
