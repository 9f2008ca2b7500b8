// Stand-in for androidx.core's FontRequest: only its identifier.
package provider;

public class FontRequest {

    public String identifier;
}
