/*
 * Designs second-order IIR (biquad) filters into 32 numbered slots and runs them over sample
 * buffers. Each setter turns a frequency, plus a gain or Q for some types, into five coefficients
 * divided by a0 and stores them in coef[slot]. process then applies a slot's difference equation,
 * keeping that slot's input and output history so consecutive calls continue one signal. Slots the
 * constructor skips keep zero coefficients and output zeros until a setter fills them.
 */
package app.audio;

public class BiquadEqualizer
{
//        coefficients per filter number (0-31): 
//            indices 1-5 hold b0/a0, b1/a0, b2/a0, a1/a0, a2/a0 
double[][] coef = new double[32][8];
/**
 * Left input history per slot: [2] is x[n], [1] is x[n-1], [0] is x[n-2]; index 3 is unused.
 */
double[][] lc = new double[32][4]; 
double[][] lcoutf = new double[32][4]; 
double[][] rc = new double[32][4]; 
double[][] rcoutf = new double[32][4]; 
/**
 * Sample rate in Hz; every setter divides by it, so it is assigned before any preset is computed.
 */
double Fs; 

public BiquadEqualizer(int sr)
{
  Fs = sr; 
   setLowPassFilter(0, 2000);
   setLowPassFilter(1, 2000); 
   setLowPassFilter(2, 2000); 
   setLowPassFilter(3, 2000); 
   setLowPassFilter(4, 2000); 

   setLowPassFilter(6, 12000); 
   setHighPassFilter(7,1000); 
   setLowPassFilter(10,12000); 
   setLowPassFilter(11,12000); 
   setHighPassFilter(12, 250); 
   setHighPassFilter(13,250); 
   setPeakingFilter(14, 2200, -10, 2); 
   setPeakingFilter (15, 3900, -10, 2); 
   setPeakingFilter(16, 1400, 6,2); 
   setLowShelfFilter(17, 130, 9); 
   setHighShelfFilter(20, 9000, -6); 
   setPeakingFilter(18, 580, 9, 3); 
   setPeakingFilter(19, 1100, -6,3); 
   setPeakingFilter(21, 1640,2,2); 
   setLowShelfFilter(22, 200, -5); 
}

/**
 * A = 10^(dbgain/40), and the gain at freq is A squared, i.e. dbgain dB; dbgain -10 gives A ≈
 * 0.562. With Fs 44100 and freq 2200, omega ≈ 0.313 rad, and a larger qbw shrinks alpha and
 * narrows the band.
 */
public final void setPeakingFilter(int fn,int freq, double dbgain, double qbw)
{
double A = Math.pow(10,(dbgain /40 ));     
double omega = 2 * Math.PI / Fs * freq; 
double sn = Math.sin(omega); 
double cs = Math.cos(omega); 
double alpha = sn/(2 * qbw); 
double b0 = 1 + (alpha * A); 
double b1 = -2 * cs; 
double b2 = 1 - (alpha * A); 
double a0 = 1 + (alpha /A); 
double a1 = -2 * cs; 
double a2 = 1 - (alpha /A); 
// Dividing by a0 makes the leading feedback term 1, so process uses the five stored values with no
// further division.
coef[fn][1] = b0 / a0; 
coef[fn][2] = b1 / a0; 
coef[fn][3] = b2 / a0; 
coef[fn][4] = a1 / a0; 
coef[fn][5] = a2 / a0;     
}

public final void setLowPassFilter(int fn,int freq)
{    
double omega = 2*Math.PI/Fs*freq; 
double sn = Math.sin(omega);
// A Q of 1/√2 gives the maximally flat Butterworth response.
double q=(1.0 / Math.sqrt(2));
double alpha = sn/(2*q);
// At DC (z = 1) both b0+b1+b2 and a0+a1+a2 equal 2(1-cos omega), so low frequencies pass at unity
// gain.
double b0 = (1-Math.cos(omega)) / 2; 
double b1 = 1-Math.cos(omega); 
double b2 = (1-Math.cos(omega)) / 2; 
double a0 = 1+alpha; 
double a1 = -2*Math.cos(omega); 
double a2 = 1-alpha; 
coef[fn][1] = b0 / a0; 
coef[fn][2] = b1 / a0; 
coef[fn][3] = b2 / a0; 
coef[fn][4] = a1 / a0; 
coef[fn][5] = a2 / a0;     
}

public final void setHighPassFilter(int fn,int freq)
{ 
double omega = 2*Math.PI/Fs*freq;
double q=(1.0 / Math.sqrt(2));
double sn = Math.sin(omega);
double alpha = sn/(2*q);
// At Nyquist (z = -1) both b0-b1+b2 and a0-a1+a2 equal 2(1+cos omega), giving unity gain at the
// top of the band.
double b0 = (1+Math.cos(omega)) / 2; 
double b1 = -(1+Math.cos(omega)); 
double b2 = (1+Math.cos(omega)) / 2; 
double a0 = 1+alpha; 
double a1 = -2*Math.cos(omega); 
double a2 = 1-alpha; 
coef[fn][1] = b0 / a0; 
coef[fn][2] = b1 / a0; 
coef[fn][3] = b2 / a0; 
coef[fn][4] = a1 / a0; 
coef[fn][5] = a2 / a0;     
}

public final void setLowShelfFilter(int fn,int freq, double db)
{    
double omega = 2*Math.PI/Fs*freq;
double q=(1.0 / Math.sqrt(2)); 
double sn = Math.sin(omega);
double alpha = sn/(2*q);
// At DC the coefficient sums give a gain of A squared; db 9 gives A ≈ 1.679 and a 9 dB
// low-frequency boost.
double A = Math.pow(10,(db /40.0));   
double b0 = A*((A+1) - ((A-1)*Math.cos(omega)) + 2*Math.sqrt(A)*alpha); 
double b1 = 2*A*((A-1) - ((A+1)*Math.cos(omega)));                                    
double b2 = A*((A+1) - ((A-1)*Math.cos(omega)) - 2*Math.sqrt(A)*alpha);
double a0 = (A+1) + ((A-1)*Math.cos(omega)) + 2*Math.sqrt(A)*alpha;      
double a1 = -2*((A-1) + ((A+1)*Math.cos(omega)));                                     
double a2 = (A+1) + ((A-1)*Math.cos(omega)) - 2*Math.sqrt(A)*alpha;
coef[fn][1] = b0 / a0; 
coef[fn][2] = b1 / a0; 
coef[fn][3] = b2 / a0; 
coef[fn][4] = a1 / a0; 
coef[fn][5] = a2 / a0;     
}

public final void setHighShelfFilter(int fn,int freq, double db) {    
double omega = 2*Math.PI/Fs*freq;  
double q=(1.0 / Math.sqrt(2));
double sn = Math.sin(omega);
double alpha = sn/(2*q);
double A = Math.pow(10,(db /40.0));   
// tsa holds the 2·√A·alpha term shared by four coefficients.
double tsa=2*Math.sqrt(A)*alpha;
double b0 = A*((A+1) + ((A-1)*Math.cos(omega)) + tsa); 
double b1 = -2*A*((A-1) + ((A+1)*Math.cos(omega)));                                    
double b2 = A*((A+1) + ((A-1)*Math.cos(omega)) - tsa);
double a0 = (A+1) - ((A-1)*Math.cos(omega)) + tsa;      
double a1 = 2*((A-1) - ((A+1)*Math.cos(omega)));                                     
double a2 = (A+1)- ((A-1)*Math.cos(omega)) - tsa;
coef[fn][1] = b0 / a0; 
coef[fn][2] = b1 / a0; 
coef[fn][3] = b2 / a0; 
coef[fn][4] = a1 / a0; 
coef[fn][5] = a2 / a0;     
}

    /**
     * Computes y[n] = c1·x[n] + c2·x[n-1] + c3·x[n-2] - c4·y[n-1] - c5·y[n-2] per channel. Each
     * input is read before its output index is written, so LO may be L and RO may be R.
     */
    public void process(int FN,int nsamples,double[] L,double[] R, double[] LO, double[] RO)
    {
        for (int x=0;x<nsamples;x++)
        { 
            // The histories shift before the new sample goes into [2]; storing it first would lose
            // x[n-1].
            lc[FN][0]=lc[ FN][1]; 
            lc[FN][1]=lc[ FN][2]; 
            rc[FN][0]=rc[ FN][1]; 
            rc[FN][1]=rc[ FN][2];  
            lc[FN][2]=L[x]; 
            rc[FN][2]=R[x];  
            lcoutf[FN][0]=lcoutf[ FN][1]; 
            lcoutf[FN][1]=lcoutf[ FN][2];  
            rcoutf[FN][0]=rcoutf[ FN][1]; 
            rcoutf[FN][1]=rcoutf[ FN][2];  
            lcoutf[FN][2]= 
            (coef[FN][1]*lc[FN][2]) + 
            (coef[FN][2]*lc[FN][1]) + 
            (coef[FN][3]*lc[FN][0]) - 
            (coef[FN][4]*lcoutf[FN][1]) - 
            (coef[FN][5]*lcoutf[FN][0]);       
            LO[x]=lcoutf[FN][2];
            rcoutf[FN][2]= 
            (coef[FN][1]*rc[FN][2]) + 
            (coef[FN][2]*rc[FN][1]) + 
            (coef[FN][3]*rc[FN][0]) - 
            (coef[FN][4]*rcoutf[FN][1]) - 
            (coef[FN][5]*rcoutf[FN][0]);   
            RO[x]=rcoutf[FN][2];
        } 
    }
    /**
     * Mono form using only the left history, so mono and stereo calls on one slot share that
     * state.
     */
    public void process(int FN,int nsamples, double[] L, double[] LO)
    {
            for (int x=0; x< nsamples; x++) 
            { 
                lc[FN][0]=lc[FN][1]; 
                lc[FN][1]=lc[FN][2];   
                lc[FN][2]=L[x]; 
                lcoutf[FN][0]=lcoutf[ FN][1]; 
                lcoutf[FN][1]=lcoutf[ FN][2];   
                lcoutf[FN][2]= 
                (coef[FN][1]*lc[FN][2]) + 
                (coef[FN][2]*lc[FN][1]) + 
                (coef[FN][3]*lc[FN][0]) - 
                (coef[FN][4]*lcoutf[FN][1]) - 
                (coef[FN][5]*lcoutf[FN][0]);       
                LO[x]=lcoutf[FN][2];
            }
    }
}
