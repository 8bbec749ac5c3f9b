package app.audio;

public class IntPairBuffer {
    private int[] first;
    private int[] second;
    private RiceParameterBuffer extra;
    
    public IntPairBuffer(int size){
        first = new int[size];
        second = new int[size];
        extra = new RiceParameterBuffer(); 
    }
    public int[] getFirst(){
        return first;
    }
    public RiceParameterBuffer getExtra(){
        return extra;
    }
    public int[] getSecond(){
        return second;
    }
}
