/*
 * Holds a key of exactly seven parts, parsed from a dash-separated string and joined back with
 * dashes by toString.
 */
package app.audio;

public class SerialKey {
    private final String[] parts;
    
    public SerialKey(String... subKey){
        // Any other part count leaves seven null parts, which toString prints as "null".
        if(subKey.length == 7)
            this.parts = subKey;
        else
            parts = new String[7];
    }
    
    public SerialKey(String subKeys){
        this(subKeys.split("-"));
    }    
    
    public String getPart(int index){ return parts[index]; }
    
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < 6; i++){
            builder.append(parts[i]).append("-");
        }
        builder.append(parts[6]);
        return builder.toString();
    }
}
