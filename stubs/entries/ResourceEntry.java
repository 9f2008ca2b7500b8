// Stand-in for androidx.core's FontResourcesParserCompat.FontFamilyFilesResourceEntry.
package entries;

public class ResourceEntry implements FontEntry {
}
