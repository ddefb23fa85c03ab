/*
 * Reads and writes single bytes of memory-mapped registers over a JTAG virtual interface, each
 * access being a fixed chain of instruction-register selects and 32-bit data shifts.
 * JTAGInterface_init must run first, since it creates the two 4-byte scratch buffers and stores
 * the interface and the two address parts that every access encodes. vj_read drives
 * read_vj_core_access, retries it while the returned word fails its check, and unpacks two bytes
 * with getInt. vj_write sends one byte, and vj_write_check pairs a write with a read-back and one
 * retry. Each transaction holds the interface lock and releases it on success or exception.
 */
package dordedex;

import com.altera.systemconsole.core.services.ISLDService;

import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class JTAGInterface {
    
    public ISLDService vj_inf;
    /**
     * Never filled, so the final read shift always sends four zero bytes.
     */
    private ByteBuffer readBuff;
    /**
     * Scratch buffer reused by every transaction; each step rewinds it and overwrites all four
     * bytes before its array is shifted out.
     */
    private ByteBuffer writeBuff;
    /**
     * Public so a subclass can switch targets before each access; reads and writes take both
     * values at call time.
     */
    public int dev_address, sopc_address;
    
 
    /**
     * Until this runs the buffers and interface are null, so any read or write fails.
     */
    public void JTAGInterface_init(ISLDService vj_inf_in, int dev_in, int sopc_in){
        readBuff = ByteBuffer.allocate(4);
        writeBuff = ByteBuffer.allocate(4);
        vj_inf =  vj_inf_in;
        dev_address = dev_in;
        sopc_address = sopc_in;
        
    }
    
   
    /**
     * Returns the low 16 bits built from the first two returned bytes, byte 0 low. For a reply of
     * AB 00 00 00 the big-endian word is 0xAB000000, its masked part is zero, so no retry happens
     * and 171 is returned. After five further tries that still fail the check, a dialog is shown
     * but the value from the last try is still returned.
     */
    public int vj_read(int address) throws Exception{
        
        ByteBuffer output;
        int tried = 0;
        int word;
        
        output = read_vj_core_access(address);
       
        word = output.getInt();
        output.rewind();
        
        // retry while the upper bytes of the returned word are not clear
        while((word & 0xFFFFFF) != 0 && tried < 5 ){
            Thread.sleep(5);
            
            output.rewind();
            output = read_vj_core_access(address);
            output.rewind();
            
            word = output.getInt();
            
            tried++;
        }
        if( ((word & 0xFFFFFF) != 0) && tried >= 5){
            JFrame frame = new JFrame();
            JOptionPane.showMessageDialog(frame, "Failed to read");
        }
        
        vj_inf.unlock();
        // getInt indexes absolutely, so the buffer position left by the earlier getInt call does
        // not matter.
        return getInt(output);
                
    }
    
    // selects the device, then the register, then shifts out the register contents
    ByteBuffer read_vj_core_access(int address) throws Exception{
        ByteBuffer output = null;
        int b_0;
        int b_1;
        
        try {
            // Waits up to 500 ms for the lock; the catch below logs the cause, releases the lock
            // and rethrows.
            vj_inf.lock(500);
        
            // First select under IR 2: byte 0 holds the low byte of dev_address*4, and byte 1
            // holds its high byte plus sopc_address with bit 0x04 set. For dev_address 3 and
            // sopc_address 0x10 this sends 0C 14 00 00.
            vj_inf.accessIR(2,0);		     
            writeBuff.rewind();
            b_0 = (dev_address*4)&0xFF;
            b_1 = sopc_address + (((dev_address*4)&0xFF00)>>8); // dev_address*4 so each next register has address shifted for 4
            b_1 |= 0x00000004;
                writeBuff.put((byte) b_0);
                writeBuff.put((byte) b_1);
                writeBuff.put((byte) 0x00);
                writeBuff.put((byte) 0x00);
           
               
            writeBuff.rewind();
            output = ByteBuffer.wrap(vj_inf.accessDR(32, writeBuff.array(), 0 ));
            output.rewind();
        
            // Each select is followed by an IR 3 shift of all ones; the data returned by these
            // shifts is overwritten and not used.
            vj_inf.accessIR(3,0);                    
            
            writeBuff.rewind();
            writeBuff.putInt(0xFFFFFFFF);
            writeBuff.rewind();
            output = ByteBuffer.wrap(vj_inf.accessDR(32, writeBuff.array(), 0 ));
        
        
            vj_inf.accessIR(2,0);
        
        
            // Register select: for address 7 and sopc_address 0x10, address*4 is 28, so the bytes
            // are 1C 18 00 00, with bit 0x08 marking this step.
            writeBuff.rewind();
            b_0 = (address*4)&0xFF;
            b_1 = (((address*4)&0xFF00)>>8)| 0x00000008;
            b_1 += sopc_address; // address*4 so each next register has address shifted for 4
            writeBuff.put((byte) b_0);
            writeBuff.put((byte) b_1);
            writeBuff.put((byte) 0x00);
            writeBuff.put((byte) 0x00);    
        
            
        
            writeBuff.rewind();
            output = ByteBuffer.wrap(vj_inf.accessDR(32, writeBuff.array(), 0 ));
            output.rewind();
        
            vj_inf.accessIR(3,0);                    
        
            writeBuff.rewind();
            writeBuff.putInt(0xFFFFFFFF);
            writeBuff.rewind();
            output = ByteBuffer.wrap(vj_inf.accessDR(32, writeBuff.array(), 0 ));
            
        
            output.rewind();
       
        
            vj_inf.accessIR(2,0);		     
        
                    
            // The third select carries only sopc_address in byte 1 and is followed by an IR 3
            // shift of zeros rather than ones.
            writeBuff.rewind();
            writeBuff.put((byte) 0x00);
            writeBuff.put((byte) sopc_address);
            writeBuff.put((byte) 0x00);
            writeBuff.put((byte) 0x00);
        
        
            writeBuff.rewind();
        
            output = ByteBuffer.wrap(vj_inf.accessDR(32, writeBuff.array(), 0));
            output.rewind();
        
            
            vj_inf.accessIR(3,0);  
        
        
            writeBuff.rewind();
            writeBuff.putInt(0);
        
        
            writeBuff.rewind();
            output = ByteBuffer.wrap(vj_inf.accessDR(32, writeBuff.array(), 0));
            output.rewind();
            
            // Gives the device 3 ms before the data is shifted out.
            Thread.sleep(3);
        
        
            // IR 1 shifts out the register contents; this is the only accessDR result the caller
            // receives.
            vj_inf.accessIR(1,0);
        
            output.rewind();
            readBuff.rewind();
            output = ByteBuffer.wrap(vj_inf.accessDR(32, readBuff.array(), 0));//get 4 bytes
            
            output.rewind();
            readBuff.rewind();
            
            vj_inf.unlock();
            
            
        } catch (Exception ex) {
            Logger.getLogger(JTAGInterface.class.getName()).log(Level.SEVERE, null, ex);
            vj_inf.unlock();
            throw ex;
        }
        
        return output;    
    }
    
    /**
     * Same select sequence as a read, but the lock waits 400 ms and the data goes out under IR 0.
     * Only the low byte of value is sent, so value 0x1AB writes 0xAB. An exception releases the lock
     * and propagates. The 30 ms pause runs after unlock.
     */
    public void vj_write(int address, int value) throws Exception{
        try {
            vj_inf.lock(400);
            
            vj_inf.accessIR(2,0);		     
            
            writeBuff.rewind();
            int b_0 = (dev_address*4)&0xFF;
            int b_1 = sopc_address + (((dev_address*4)&0xFF00)>>8);
            b_1 |= 0x00000004;
            
            writeBuff.put((byte) b_0);
            writeBuff.put((byte) b_1);
            writeBuff.put((byte) 0x00);
            writeBuff.put((byte) 0x00);
              
            writeBuff.rewind();
            ByteBuffer output = ByteBuffer.wrap(vj_inf.accessDR(32, writeBuff.array(), 0 ));
            output.rewind();
        
            vj_inf.accessIR(3,0);                    
            
            writeBuff.rewind();
            writeBuff.putInt(0xFFFFFFFF);
            writeBuff.rewind();
            output = ByteBuffer.wrap(vj_inf.accessDR(32, writeBuff.array(), 0 ));
           
        
            vj_inf.accessIR(2,0);
        
        
            writeBuff.rewind();
            b_0 = (address*4)&0xFF;
            b_1 = ((address*4)&0xFF00)>>8 | 0x00000008;
            b_1 += sopc_address; // address*4 so each next register has address shifted for 4
            writeBuff.put((byte) b_0);
            writeBuff.put((byte) b_1);
            writeBuff.put((byte) 0x00);
            writeBuff.put((byte) 0x00);    
        
            writeBuff.rewind();
            output = ByteBuffer.wrap(vj_inf.accessDR(32, writeBuff.array(), 0 ));
            output.rewind();
        
            vj_inf.accessIR(3,0);                    
        
            writeBuff.rewind();
            writeBuff.putInt(0xFFFFFFFF);
            writeBuff.rewind();
            output = ByteBuffer.wrap(vj_inf.accessDR(32, writeBuff.array(), 0 ));
            output.rewind();
            
        
            vj_inf.accessIR(2,0);		     
        
                    
            writeBuff.rewind();
            writeBuff.put((byte) 0x00);
            writeBuff.put((byte) sopc_address);
            writeBuff.put((byte) 0x00);
            writeBuff.put((byte) 0x00);
        
        
            writeBuff.rewind();
            output = ByteBuffer.wrap(vj_inf.accessDR(32, writeBuff.array(), 0));
            output.rewind();
            
        
            // The data step under IR 0 takes the place of the read's zero shift, and an all-ones
            // IR 3 shift follows it.
            vj_inf.accessIR(0,0);  
        
            writeBuff.rewind();
            writeBuff.put((byte)value);
            writeBuff.put((byte)0);
            writeBuff.put((byte)0);
            writeBuff.put((byte)0);
        
            writeBuff.rewind();
            output = ByteBuffer.wrap(vj_inf.accessDR(32, writeBuff.array(), 0 ));//write the byte
            output.rewind();
            
            vj_inf.accessIR(3,0);  
        
            output.rewind();
            writeBuff.rewind();
            writeBuff.putInt(0xFFFFFFFF);
        
        
            writeBuff.rewind();
            output = ByteBuffer.wrap(vj_inf.accessDR(32, writeBuff.array(), 0 ));
        
        
            writeBuff.rewind();   
        
            output.rewind();
            vj_inf.unlock();
        } catch (Exception ex) {
            vj_inf.unlock();
            throw ex;
        }
            Thread.sleep(30);
        }
    
    /**
     * Returns 0 when the low byte read back equals value; otherwise it rewrites once after 40 ms
     * and returns -1 if that read-back also differs. value is compared whole, so anything outside
     * 0..255 never matches and yields -1.
     */
    public int vj_write_check(int address, int value) throws Exception{
        int read_back;
        int read_byte;
        
        vj_write(address,value);
        // The read-back waits 30 ms on top of the 30 ms that vj_write already sleeps.
        Thread.sleep(30);
        read_back = vj_read(address);
        read_byte = read_back&0xFF;

        if (read_byte != value){
            Thread.sleep(40);
            vj_write(address,value);
            Thread.sleep(30);
            read_back = vj_read(address);
            read_byte = read_back&0xFF;
            if(read_byte != value){
                return -1;
            }
            return 0;
        }else{
        return 0;
        }      
           
    }
    
      //convert 2 bytes array to 16 bit int
    private int getInt(ByteBuffer output) {
        int i;
        int j = 0;
       
        // Byte 0 is the low byte and byte 1 the high byte, both taken unsigned: bytes 34 F2 give
        // 0xF234, which is 62004. A negative byte gets 256 added, and byte 1 is shifted by 8 after
        // that.
        i = output.get(0); 
        
        if (i < 0){
            i = 256 + i;
        }
        
        j = output.get(1); 
        if (j < 0 ) { 
            j = (256 + j) << 8;
        } else {
            j = (j << 8);
        }
        
        j = j + i;
        
        
        return j;
    }
    
}
