// Stand-in for androidx.core's FontResourcesParserCompat.ProviderResourceEntry.
package entries;

import provider.FontRequest;

public class ProviderEntry implements FontEntry {

    public FontRequest request;
    public int fetchStrategy;
    public int timeout;
    public String familyName;
}
