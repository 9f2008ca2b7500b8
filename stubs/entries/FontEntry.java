// Stand-in for androidx.core's FontResourcesParserCompat.FamilyResourceEntry.
package entries;

public interface FontEntry {
}
