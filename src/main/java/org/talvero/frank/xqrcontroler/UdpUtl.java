/*
 * Talks to one remote peer over UDP: Udp_init binds a local port and records the peer, DoSend and
 * DoReceive each run their work on AsyncTask's thread pool, and Dispose closes the socket.
 * Received bytes go through DealCmd, a framer whose state lives in static fields, so a frame split
 * across datagrams, or even across instances, is still reassembled. Each complete frame updates
 * shared values in XQRControlerApplication.
 */
package org.talvero.frank.xqrcontroler;

import android.os.AsyncTask;
import android.os.Message;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class UdpUtl {
    private static int DISABLE=0;
    private static int ENABLE=1;
    /**
     * The two bytes seen before the current one, kept across calls, used to spot the CD EB D7
     * header.
     */
    private static byte[] last_str={0,0};
    /**
     * Set to ENABLE only for the single byte right after a header, which is read as the frame
     * length.
     */
    private static int new_packed_ctr=DISABLE;
    private static byte cmd_string_buf[]=new byte[512];
    /**
     * Expected payload length of the current frame; bytes are stored only while new_packed_len is
     * below it.
     */
    private static int new_packed_ok_len=0;
    private static int new_packed_len=0;
    /**
     * Must run before DoReceive or DoSend, which do nothing unless status is true; a bind failure
     * leaves status false.
     */
    public void Udp_init(XQRControlerApplication application,int self_port,int remote_port,InetAddress remote_address){
        app=application;
        RemotePort=remote_port;
        RemoteAddress=remote_address;
        try{
            // The socket that Dispose closed may hold the port until its receive thread wakes.
            socket=new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(self_port));
            status=true;
        }catch (Exception e){
            e.printStackTrace();
            status=false;
        }
    }

    private void DealCmd(byte[] data,int len) {
        if(app==null)return;
        int cmd_string_max_size=512;
        for(int i=0;i<len;i++)
        {
            byte current_str=data[i];
            // A header starts a new frame and drops any partial one, even when the header bytes
            // occur inside a payload.
            if((last_str[0]==(byte)0xcd) && (last_str[1]==(byte)0xeb) && (current_str==(byte)0xd7))
            {
                new_packed_ctr=ENABLE;
                new_packed_len=new_packed_ok_len=0;
                last_str[0]=last_str[1];
                last_str[1]=current_str;
            }
            else
            {
                last_str[0]=last_str[1];
                last_str[1]=current_str;
                if(new_packed_ctr==ENABLE)
                {
                    // Example: CD EB D7 10 sets the length to 16, so the next 16 bytes fill
                    // cmd_string_buf[0..15].
                    new_packed_ok_len=current_str;
                    if(new_packed_ok_len>cmd_string_max_size) new_packed_ok_len=cmd_string_max_size;
                    new_packed_ctr=DISABLE;
                }
                else
                {
                    if(new_packed_ok_len>new_packed_len)
                    {
                        new_packed_len++;
                        cmd_string_buf[new_packed_len-1]=current_str;
                        if((new_packed_ok_len==new_packed_len)&&(new_packed_ok_len>0))
                        {
                            // Bytes 12 to 15 form a little-endian float; 00 00 40 41 gives bits
                            // 0x41400000, which is 12.0.
                            int tmp=cmd_string_buf[12]&0xff;
                            tmp|=(cmd_string_buf[13]&0xff)<<8;
                            tmp|=(cmd_string_buf[14]&0xff)<<16;
                            tmp|=(cmd_string_buf[15]&0xff)<<24;
                            XQRControlerApplication.PowerData=Float.intBitsToFloat(tmp);
                            XQRControlerApplication.WatchDog= 10;
                            // Only the first frame after ConnectStatus is false posts
                            // WHAT_CONNECT_RESULT to the UI handler.
                            if(!XQRControlerApplication.ConnectStatus){
                                XQRControlerApplication.ConnectStatus=true;
                                Message msg=new Message();
                                msg.what=MainActivity.WHAT_CONNECT_RESULT;
                                MainActivity.instance.uiHandler.sendMessage(msg);
                            }
                            // Clearing the length stops storing bytes until the next header
                            // arrives.
                            new_packed_ok_len=0;
                        }
                    }
                }
            }
        }
    }
     public void DoReceive(){
         if((!status) || (socket==null))return;
        AsyncTask<Void, Void, Void> receive_client = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                byte lMsg[]=new byte[1024];
                try {
                   final DatagramPacket ReceivePacket = new DatagramPacket(lMsg,lMsg.length);
                    // If no datagram arrives within 10 seconds, receive throws, the loop ends and
                    // receiving stops until DoReceive is called again.
                    socket.setSoTimeout(10000);  //设置超时时间。
                    while (status){
                        socket.receive(ReceivePacket);  // receive the response
                        // getData returns the whole 1024-byte buffer, so only the first getLength
                        // bytes are passed on.
                        byte[] recdata = ReceivePacket.getData();
                        int recdatalen = ReceivePacket.getLength();
                        if(recdatalen>=1) DealCmd(recdata,recdatalen);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }
        };
        receive_client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public void DoSend(byte[] Data, int Data_size){
       if((!status) || (Data_size<=0))return;
        AsyncTask<Void, Void, Void> send_client = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Data is read when the task runs, not when DoSend returns, so changing the
                    // array after the call can change what is sent.
                    final DatagramPacket SendPacket = new DatagramPacket(Data,              //要发送的数据
                            Data_size,        //发送数据的长度
                            RemoteAddress,    //目标的IP地址
                            RemotePort);      //发送的目标端口号。
                    socket.send(SendPacket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

            }
        };
        send_client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Closing the socket makes a blocked receive throw, which ends the receive loop; status false
     * turns later DoSend and DoReceive calls into no-ops.
     */
    public void Dispose(){
        if(socket!=null){
            socket.close();
            socket=null;
        }
        status=false;
    }
    private XQRControlerApplication app=null;
    private DatagramSocket socket=null;
    private int RemotePort=0;
    private InetAddress RemoteAddress=null;
    private boolean status=false;
}
