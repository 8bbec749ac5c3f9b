/*
 * Base for audio sources, with an empty reset and clear and a null state.
 */
package app.audio;

public abstract class AudioSource implements Resettable, BlockSource {
    
    @Override
    public void reset() {
        
    }
    
    public BlockSource getState() {
        return null;
    }
        
    /**
     * If present, clear unused information.
     */
    public void clear() { }
}
