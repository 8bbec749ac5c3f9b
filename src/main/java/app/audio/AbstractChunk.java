package app.audio;

public abstract class AbstractChunk implements Resettable, BoxContainer {
    
    @Override
    public void reset() {
        
    }
    
    public BoxContainer getState() {
        return null;
    }
        
    /**
     * If present, clear unused information.
     */
    public void clear() { }
}
