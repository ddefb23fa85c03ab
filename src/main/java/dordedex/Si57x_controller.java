/*
 * Drives a programmable oscillator chip through the inherited byte-wide JTAG access, decoding and
 * setting its HSDIV, N1 and 38-bit RFREQ fields in registers 7 to 12 and showing them in labels.
 * Si57x_controller_init must run first; set_address then restores the chip's addresses before each
 * register access. clear_57x writes control registers 137 and 135, waits, reads the fields back
 * and derives fXTAL from default_freq. set_new_freq_Si57x builds on that: calc picks dividers,
 * get_rfreq scales the DCO to RFREQ, and the fields are written with checks between
 * control-register writes. A final read is then compared with what was written.
 */
package dordedex;

import com.altera.systemconsole.core.services.ISLDService;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class Si57x_controller extends JTAGInterface {
    
    public int device_address_Si57x;
    public long system_address_Si57x;
    /**
     * Decoded values from the last read_Si57x; N1 is the divider itself, and RFREQ holds 28
     * fraction bits.
     */
    public int HSDIV = 0;
    public int N1 = 0;
    public long RFREQ = 0;
    public double fXTAL;
    /**
     * Frequency assumed at the output when getXtal runs; fXTAL is derived from it, so it must be
     * in the same unit as the range in calc.
     */
    public double default_freq = 0;
    
    /**
     * Pending values: calc fills f_dco_new, HSDIV_w and N1_w with divider values, which
     * set_new_freq_Si57x then replaces with their register encodings.
     */
    double f_dco_new;
    int HSDIV_w = 0;
    int N1_w = 0;
    long RFREQ_w = 0;
    
    
    JLabel Si57x_hs_div;
    JLabel Si57x_n1;
    JLabel Si57x_rfreq;
    JLabel Si57x_fXTAL;
    
    
    
    public void Si57x_controller_init(ISLDService vj_inf_in, int dev_addr, long sys_addr, JLabel Si57x_hs_div_in, JLabel Si57x_n1_in, JLabel Si57x_rfreq_in, JLabel Si57x_fXTAL_in, double default_freq_in ){
    
        this.JTAGInterface_init(vj_inf_in, dev_addr, (int)sys_addr);
        device_address_Si57x = dev_addr;
        system_address_Si57x = sys_addr;
        Si57x_hs_div = Si57x_hs_div_in;
        Si57x_n1 = Si57x_n1_in;
        Si57x_rfreq = Si57x_rfreq_in;
        Si57x_fXTAL = Si57x_fXTAL_in;
        default_freq = default_freq_in;
        
    }
    
    public void clear_57x(){
        try {
            // Sets bit 0x10 of register 137 around a write of 0x01 to register 135, then writes
            // 0x40 to 135; each write_reg already waits 100 ms. Exceptions are printed, not
            // rethrown.
            write_reg(137, 0x10 );
            write_reg(135, 0x01 );
            write_reg(137, 0x00 );
            write_reg(135, 0x40 );
             Thread.sleep(500);
             read_Si57x();
             getXtal();
        } catch (Exception ex) {
            System.out.print(ex);
        }
 	 
 	
    }
    
    public void disable_output_Si57x(){
        
    }
    
    public void read_Si57x() throws Exception{
        
        
        try {
            int val = 0;
            
            // Register field values 4 and 6 have no divider and map to -1.
            int [] hsdiv_list =  {4, 5, 6, 7, -1, 9, -1, 11};
            
            val = read_reg( 0x07 )&0xFF;
            // The top three bits index the table, so 0xE1 gives index 7 and HSDIV 11, and the low
            // five bits give N1's upper part, here 1<<2 = 4.
            int index = (val&0xE0) >> 5;
            if(index<0){
                index=0;
            }
            HSDIV = hsdiv_list[index]; 
            N1 = (val&0x1F)<<2;
            Si57x_hs_div.setText(Integer.toString(HSDIV ) );
            
            val = read_reg( 0x08 )&0xFF;
            
            // Register 8's top two bits complete the raw N1, and its low six bits become RFREQ
            // bits 37 to 32.
            N1 += (val&0xC0)>>6;
            long val2 = val & 0x3F ;
            val2 = val2 << 32 ;
            RFREQ = val2;
                    
            // Raw N1 is stored one less than the divider: raw 3 gives 4, and raw 0 gives 1.
            if ((N1)%2 != 0){
                N1+=1;
            }
            if ((N1)==0){
                N1=1;
            }
            
            Si57x_n1.setText(Integer.toString( N1 ) );
            
            val2 = read_reg( 0x09 )&0xFF;
            val2 = (val2 & 0xFF) << 24 ;
            RFREQ += val2;
            
            val2 = read_reg( 0x0A )&0xFF;
            val2 = (val2 & 0xFF) << 16 ;
            RFREQ += val2;
            
            val2 = read_reg( 0x0B )&0xFF;
            val2 = (val2 & 0xFF) << 8 ;
            RFREQ += val2;
            
            val2 = read_reg( 0x0C )&0xFF;
            val2 = (val2 & 0xFF);
            RFREQ += val2;
            
            
            Si57x_rfreq.setText(String.format("%010x", RFREQ) );
            
        } catch (Exception ex) {
            throw ex;
        }
        
    }
    
    private void getXtal(){
        // The upper bits are the integer part and the low 28 bits the fraction, since
        // 2*128*1024*1024 is 2^28. Example: default_freq 100, HSDIV 5, N1 10 and RFREQ 43<<28 give
        // fXTAL 5000/43, about 116.2791.
        long rfreq_integer = RFREQ>>28;
        long rfreq_fraction = RFREQ & 0xfffffff;
        double rfreq_value = (double)rfreq_fraction/(2*128*1024*1024);
        rfreq_value += rfreq_integer;
        fXTAL =  ((default_freq*HSDIV*N1)/rfreq_value);
        Si57x_fXTAL.setText(String.format("%4.4f MHz", fXTAL )); 
        
    }
    
    private void get_rfreq(){
        // Needs f_dco_new from calc and fXTAL from getXtal; the cast truncates anything below
        // 2^-28.
        double rfreq_new = (f_dco_new/fXTAL);
        double rfreq_double = (rfreq_new * (2*128*1024*1024)); // RFREQ with 28 fractional bits
        RFREQ_w = (long)rfreq_double; 
        
    }
    /**
     * Picks the first N1 (1, 2, 4 ... 126) and HSDIV pair whose DCO falls in (4850, 5670). The
     * target is in the same unit as this range. If nothing fits, it throws.
     */
    private void calc(double targetFreq) throws Exception{
        int [] hsdiv =  {4, 5, 6, 7, 9, 11};
        
        for(int i=1; i< 128; i+=2 ){ //try the N1 values: 1, then even ones
                for(int l=0; l< 6; l++){//try all posible hsdiv values from above
                    // For a target of 100, no pair fits with N1 1, 2 or 4; with N1 6, HSDIV 9
                    // gives 5400, the first value in range.
                    f_dco_new = (targetFreq*hsdiv[l]*i);
                    if(f_dco_new>(4850) && (f_dco_new<5670)){ //first combination with the DCO in range wins
                        HSDIV_w = hsdiv[l];
                        N1_w = i;
                        
                        
                        return;
                    }
                }
            if( i == 1){
                i = 0; // after 1 continue with the even values
            }
        }//end iFor
        throw new Exception("no HS_DIV and N1 put the DCO in range for " + targetFreq + " MHz");
    }
    
    public void set_new_freq_Si57x(double targetFreq){
        try {
            // Runs clear_57x first so that fXTAL is fresh before RFREQ is computed.
            clear_57x();
            calc(targetFreq);
            int [] hsdiv_list =  {4, 5, 6, 7, -1, 9, -1, 11};
            // Replaces the divider with its table index, so 9 becomes 5; N1 is then stored as
            // N1-1.
            for(int i=0;i<8;i++){
                if(hsdiv_list[i]==HSDIV_w){
                    HSDIV_w = i;
                }
            }
            if(N1_w>=1){
                N1_w -= 1;
            }
            get_rfreq();
       
            // Sets bit 0x10 of register 0x89 and bits 0x30 of 0x87 before the fields change; both
            // registers are rewritten after the fields are written.
            int res=read_reg( 0x89 )&0xFF;
            write_reg( 0x89, (res|0x10) );
            Thread.sleep(100);
            res=read_reg( 0x87 )&0xFF;
            write_reg( 0x87, (res|0x30) );
            
            Thread.sleep(300);
            res = 0;
  	    
            // With index 5 and N1_w 5, register 7 gets (5<<5)+1 = 0xA1, and register 8 gets
            // (5&3)<<6 = 0x40 plus RFREQ bits 37 to 32. Each byte is checked and, on -1, written
            // and checked once more.
            int result = vj_write_check(0x07,( (HSDIV_w<<5) + ((N1_w&0xFC)>>2)) );     
            if (result != 0){
                vj_write_check(0x07,( (HSDIV_w<<5) + ((N1_w&0xFC)>>2)) );     
            }
            
            result = vj_write_check(0x08,( ((N1_w&0x3)<<6) + (int)(RFREQ_w >> 32) )  );
            if (result != 0){
                vj_write_check(0x08,( ((N1_w&0x3)<<6) + (int)(RFREQ_w >> 32) )  );
            }
            
            
            result = vj_write_check(0x09,( (int)(RFREQ_w >> 24)&0xFF ) );
            if (result != 0){
                vj_write_check(0x09,( (int)(RFREQ_w >> 24)&0xFF ) );
            }
            
            result = vj_write_check(0x0A,( (int)(RFREQ_w >> 16)&0xFF ) );
            if (result != 0){
               vj_write_check(0x0A,( (int)(RFREQ_w >> 16)&0xFF ) ); 
            }
            
            result = vj_write_check(0x0B,( (int)(RFREQ_w >> 8)&0xFF ) );
            if (result != 0){
                vj_write_check(0x0B,( (int)(RFREQ_w >> 8)&0xFF ) );
            }
            
            result = vj_write_check(0x0C,( (int)(RFREQ_w >> 0)&0xFF ) );
            if (result != 0){
               vj_write_check(0x0C,( (int)(RFREQ_w >> 0)&0xFF ) ); 
            }
            
            write_reg( 0x89, 0 );
            Thread.sleep(200);
            write_reg( 0x87, 0x40 );
            Thread.sleep(250);
            
            read_Si57x();
            
            int hsdiv_compare = hsdiv_list[HSDIV_w];
            // Compares against the freshly read fields; the N1 read back is one more than the
            // stored encoding.
            if(!((hsdiv_compare == HSDIV) && (RFREQ_w == RFREQ) && (N1_w == (N1-1)))){
               
                JFrame frame = new JFrame();
                JOptionPane.showMessageDialog(frame, "Failed to set new frequency");
            }
            
        } catch (Exception ex) {
            // Any exception, including calc finding no pair, ends here with a dialog.
            JFrame frame = new JFrame();
            JOptionPane.showMessageDialog(frame, "Failed to set new frequency\n" + ex);
        }
        
    }
    
    
    private int read_reg(int reg_addr) throws Exception{
    int reg;    
        
        // Re-selects the chip each time because dev_address and sopc_address are shared public
        // fields.
        set_address();
        Thread.sleep(1);
        reg = vj_read(reg_addr);
        
        return reg;
    }
    
    private void write_reg(int reg_addr, int data) throws Exception{
        
        set_address();
        Thread.sleep(1);
        vj_write(reg_addr, data);
        // Waits 100 ms after each write, on top of the 30 ms that vj_write already sleeps.
        Thread.sleep(100);
        
    }
  
    
    private void set_address() {
        dev_address = device_address_Si57x;
        sopc_address =(int) system_address_Si57x;
    }
    
}
