/*
 * Stores a version as a fixed number of integer components, sized by its VersionScheme, with
 * parsing, dotted formatting and ordering.
 */
package app.audio;

public class VersionNumber {
    private final int components[];
    private final VersionScheme scheme;
    public VersionNumber(VersionScheme versionScheme){
        scheme = versionScheme;
        components = new int[versionScheme.getSize()];
    }
    public VersionNumber(String versionString, String regex, VersionScheme versionScheme){
        this.scheme = versionScheme;
        components = new int[versionScheme.getSize()];
        // regex is a split pattern, so a dot must be escaped; split must yield at least getSize()
        // pieces, or the indexing below throws ArrayIndexOutOfBoundsException.
        String[] split = versionString.split(regex);
        for(int i = 0; i < versionScheme.getSize(); i++){
            components[i] = new Integer(split[i]);
        }
    }
    public void setComponent(int index, int value){
        // Writes past the last component are ignored, and reads past it return -1.
        if(index < components.length)
            components[index] = value;
    }
    public int getComponent(int index){
        if(index < components.length)
            return components[index];
        return -1;
    }
    public VersionScheme getScheme(){
        return this.scheme;
    }
    @Override
    public String toString(){
        String versionString = "";
        for(int i = 0; i < scheme.getSize()-1; i++){
            versionString += components[i] + ".";
        }
        versionString += components[scheme.getSize()-1];
        return versionString;
    }
    /**
     * Joins components 0 through toField inclusive, so 1.2.3 with toField 1 gives "1.2".
     */
    public String formatUpTo(int toField){
        String versionString = "";
        for(int i = 0; i < toField; i++){
            versionString += components[i] + ".";
        }
        versionString += components[toField];
        return versionString;
    }
    public boolean isLessThan(VersionNumber higherVersion){
        // Compares component by component from the first; 1.2.3 against 1.3.0 returns true at
        // index 1. Equal versions, or schemes of different classes, give false.
        if(higherVersion.getScheme().getClass() == scheme.getClass()){
            for(int i = 0; i < scheme.getSize(); i++){
                if(components[i] < higherVersion.getComponent(i))
                    return true;
                else if(components[i] > higherVersion.getComponent(i))
                    return false;
            }
        }
        return false;
    }
}
