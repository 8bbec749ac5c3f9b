/*
 * Holds one channel's decode buffers: output and residual arrays of the size given at
 * construction, plus a rice parameter buffer. The getters return the arrays themselves, so callers
 * fill them in place.
 */
package app.audio;

public class ChannelData {
    private int[] output;
    private int[] residual;
    private RiceParameterBuffer partitions;
    
    public ChannelData(int size){
        output = new int[size];
        residual = new int[size];
        partitions = new RiceParameterBuffer(); 
    }
    public int[] getOutput(){
        return output;
    }
    public RiceParameterBuffer getPartitions(){
        return partitions;
    }
    public int[] getResidual(){
        return residual;
    }
}
