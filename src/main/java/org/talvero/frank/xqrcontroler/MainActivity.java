/*
 * Remote-control screen for a networked vehicle: it finds the vehicle over UDP, sends it drive
 * commands, and plays its camera stream in ExoPlayer. Pressing reconnect starts a BroadcastRec
 * thread that waits for a packet beginning with "xq", records the sender address, switches
 * UdpClient to that address, and then starts the player on the UI thread. A one-second timer
 * counts down the shared WatchDog in the application object, marks the link as lost when it runs
 * out, and posts power and status text to uiHandler. The button listener builds six-byte command
 * packets and sends them only while ConnectStatus is true. Player setup and release follow the
 * activity lifecycle, split by API level.
 */
package org.talvero.frank.xqrcontroler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The player, track-selector and controller-visibility callbacks are mostly empty; only errors and
 * unplayable tracks trigger any action.
 */
public class MainActivity extends AppCompatActivity  implements ExoPlayer.EventListener,
        MappingTrackSelector.EventListener,
        PlaybackControlView.VisibilityListener{
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Static and set in onCreate; the listener thread, the timer task and uiHandler all read and
     * write connection state, power and speed through it.
     */
    private static XQRControlerApplication app=null;

    /**
     * Listener thread that waits for the vehicle's announcement. It ends on the first valid
     * packet, when a receive fails or times out, or when status is cleared.
     */
    private class BroadcastRec extends Thread {
        private DatagramPacket RecPacket = null;
        private int ListenPort=22001;
        /**
         * Cleared by the activity to stop the loop. A thread blocked in receive only sees the
         * change after the receive returns or throws.
         */
        public boolean status=false;
        private byte [] recData=new byte[1024];

        public void run(){
            // Closing the socket that an older listener is blocked on makes its receive throw, so
            // that thread leaves its loop.
            if (BroadcastSocket != null ) {
                BroadcastSocket.close();
            }
            // Multicast lock from onCreate, held while listening so the device does not filter out
            // the broadcast packets.
            lock.acquire();
            try{
                // Creating the socket unbound lets SO_REUSEADDR be set before bind, so binding
                // port 22001 still works while the old socket has not yet been released.
                BroadcastSocket = new DatagramSocket(null);//旧线程关闭的端口要等它的接收线程醒来才释放
                BroadcastSocket.setReuseAddress(true);
                BroadcastSocket.bind(new InetSocketAddress(ListenPort));
                RecPacket = new DatagramPacket(recData,recData.length);
                // Each receive waits at most 5 seconds. On timeout the exception breaks the loop,
                // so a listener with no traffic at all ends after about 5 s.
                BroadcastSocket.setSoTimeout(5000);
                status=true;
            }catch (Exception e){ Log.i(TAG,e.toString());status=false;}

            while(status) {//只需要接收到一条的控制信息明即可
                try{
                    BroadcastSocket.receive(RecPacket);
                }catch (Exception e){Log.i(TAG,e.toString());break;}
                // Packets shorter than two bytes cannot hold the header. The loop waits again.
                if( RecPacket.getLength()<2)continue;
                // getData returns the shared recData buffer, so only the first getLength bytes
                // belong to this packet.
                byte []data=RecPacket.getData();
                if( (data[0]=='x')&&(data[1]=='q')){//受控端正在反馈连接参数信息,接收成功开始下步处理
                    // The timer counts this down by one per second. Starting from 10, the link is
                    // marked lost after roughly ten seconds unless it is set back up.
                    app.WatchDog=10;//连接监视，10次掉此定时处理会被认为是断线
                    CarAddr=RecPacket.getAddress();
                    app.ConnectStatus=true;
                    // This thread must not touch views, so the result goes to uiHandler, which
                    // shows the success toast on the main thread.
                    Message message = new Message();
                    message.what = WHAT_CONNECT_RESULT;
                    uiHandler.sendMessage(message);
                    // Two zero bytes form the message sent to the vehicle's command port after it
                    // has been found.
                    byte [] connect_str = new byte[2];
                    int i=0;
                    connect_str[i++]=(byte)0x00;
                    connect_str[i++]=(byte)0x00;

                    // The previous UDP client is disposed first, so commands from now on go to the
                    // address that sent the announcement.
                    UdpClient.Dispose();
                    UdpClient.Udp_init(app, 10001, CarPort, CarAddr);
                    //发送两次以便确保能正常切换到用户端模式
                    UdpClient.DoSend(connect_str,connect_str.length);
                    UdpClient.DoReceive();
                    UdpClient.DoSend(connect_str,connect_str.length);
                    // ExoPlayer and the player view must be used from the main thread, so setup is
                    // posted there. CarAddr.toString() yields the address with a leading slash,
                    // which initializePlayer strips.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {//注意多线程启动时的异常问题
                            initializePlayer(CarAddr.toString());
                        }
                    });
                    break;//连接成功后退出
                }
            }
            // Released on every exit path: success, failed setup, receive error or timeout.
            lock.release();
            status=false;
            // A newer listener may already own the port. Only the thread still stored in
            // BroadcastThread closes and clears the shared socket.
            if(BroadcastThread==this){//重连时新线程已接管端口，旧线程不能关闭它
                if(BroadcastSocket!=null)BroadcastSocket.close();
                BroadcastSocket=null;
            }
        }
    }

    private WifiManager.MulticastLock lock;
    private WifiManager manager;
    private BroadcastRec BroadcastThread;
    /**
     * Static so that the listener thread, a later listener and onStop all reach the same socket.
     */
    private static DatagramSocket BroadcastSocket=null;
    private Button btnMoveForward;
    private Button btnMoveBack;
    private Button btnCircleLeft;
    private Button btnCircleRight;
    private Button btnReconnect;
    private Button btnStop;
    private Button btnDecSpeed;
    private Button btnAddSpeed;
    private Button btnPowerOff;

    private TextView tvPower;
    private TextView tvCStatus;
    private TextView tvGear;


    private Timer timer;
    private TimerTask task;
    /**
     * Sends every command packet. It is reinitialized by the listener each time a vehicle is
     * found.
     */
    private UdpUtl  UdpClient=new UdpUtl();
    private InetAddress CarAddr=null;
    private int CarPort=20001;//小车接收命令的端口
    public static MainActivity instance=null;
    /**
     * Reconnect-button state. False right after a connect attempt, so a second press while
     * connected shows ReconnectDialog instead of restarting discovery. The timer sets it back to
     * true when the watchdog runs out.
     */
    private boolean netchangeable=true;
    static final int WHAT_UPDATE_INFO = 1;
    static final int WHAT_CONNECT_RESULT = 2;
    /**
     * Created on the main thread during construction, so messages from the timer and the listener
     * thread are handled where views may be updated.
     */
    public Handler uiHandler = new Handler() {//定时更新信息
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPDATE_INFO:
                    // Both strings are formatted on the timer thread, so only setText runs here.
                    String PowerStr=msg.getData().getString("PowerStr");
                    String StatusStr=msg.getData().getString("StatusStr");
                    tvPower.setText(PowerStr);
                    tvCStatus.setText(StatusStr);
                    break;
                case WHAT_CONNECT_RESULT:
                    if(app.ConnectStatus){
                        Toast.makeText(app.getApplicationContext(), "连接成功！", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(app.getApplicationContext(), "连接失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance=this;
        setContentView(R.layout.activity_main);

        initWidget();
        app=(XQRControlerApplication)getApplication();
        // Runs on the Timer's own thread once per second and only changes shared fields. All view
        // updates go through uiHandler.
        task = new TimerTask(){
            public void run() {
                // Countdown example: with WatchDog at 1, one tick lowers it to 0, and the next
                // tick sees 0 < 1, marks the link lost, clears power and resets the counter to 10.
                if(app.WatchDog<1){
                    netchangeable=true;
                    app.WatchDog=10;
                    app.ConnectStatus=false;
                    app.PowerData=0;
                }else{
                    app.WatchDog--;
                }

                Message message = new Message();
                message.what = WHAT_UPDATE_INFO;
                Bundle bundle = new Bundle();
                // Power is shown with two decimals in a field at least four characters wide, e.g.
                // 7.5 becomes "7.50".
                bundle.putString("PowerStr",String.format("%4.2f",app.PowerData));

                if(app.ConnectStatus){
                    bundle.putString("StatusStr","已连接");
                }else{
                    bundle.putString("StatusStr","未连接");
                }
                message.setData(bundle);
                uiHandler.sendMessage(message);
            }
        };
        timer = new Timer();
        // First tick after 100 ms, then every 1000 ms. The timer lives until onDestroy.
        timer.schedule(task, 100, 1000);//延时100ms，隔1000ms执行一次

        manager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
        lock = manager.createMulticastLock("udp_broad");

        shouldAutoPlay = true;
        // User agent for the HTTP requests of the camera stream.
        userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        mediaDataSourceFactory = buildDataSourceFactory( true);
        videoHandler = new Handler();
        // Installs a process-wide cookie handler that the HTTP stack uses, accepting cookies only
        // from the server that set them. The check avoids replacing it on every onCreate.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

       simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        simpleExoPlayerView.setControllerVisibilityListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground starts as disconnected with a full watchdog, so the status
        // text below shows the disconnected string.
        app.ConnectStatus=false;
        app.WatchDog=10;
        if(app.ConnectStatus) {
            tvCStatus.setText(R.string.ConnectStr);
        }else{
            tvCStatus.setText(R.string.DisconnectStr);
        }
        tvGear.setText(String.valueOf(app.Speed));
        tvPower.setText(String.format("%4.2f",app.PowerData));
        // On API 23 and below the player is built here, on higher levels in onStart. In both cases
        // only after a vehicle address is known.
        if ((Util.SDK_INT <= 23 || player == null)&& CarAddr!=null) {
            initializePlayer(CarAddr.toString());
        }
    }

    private void initWidget() {
        btnPowerOff=(Button)findViewById(R.id.btn_poweroff);
        btnMoveForward=(Button)findViewById(R.id.btn_moveforward);
        btnReconnect=(Button)findViewById(R.id.btn_reconnect);
        btnCircleLeft=(Button)findViewById(R.id.btn_circleleft);
        btnStop=(Button)findViewById(R.id.btn_stop);
        btnCircleRight=(Button)findViewById(R.id.btn_circleright);
        btnAddSpeed=(Button)findViewById(R.id.btn_addspeed);
        btnMoveBack=(Button)findViewById(R.id.btn_moveback);
        btnDecSpeed=(Button)findViewById(R.id.btn_decspeed);

        tvPower=(TextView) findViewById(R.id.tv_power);
        tvCStatus=(TextView) findViewById(R.id.tv_cstatus);
        tvGear=(TextView) findViewById(R.id.tv_gear);

        // Every button shares the same listener logic, which tells the buttons apart by view id.
        btnPowerOff.setOnClickListener( new MainClickListener());
        btnMoveForward.setOnClickListener( new MainClickListener());
        btnReconnect.setOnClickListener( new MainClickListener());
        btnCircleLeft.setOnClickListener( new MainClickListener());
        btnStop.setOnClickListener( new MainClickListener());
        btnCircleRight.setOnClickListener( new MainClickListener());
        btnAddSpeed.setOnClickListener( new MainClickListener());
        btnMoveBack.setOnClickListener( new MainClickListener());
        btnDecSpeed.setOnClickListener( new MainClickListener());

    }
    /**
     * Shown when reconnect is pressed while connected. The caller then arms the next press to
     * really restart discovery.
     */
    protected void ReconnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("已连接，不用重连，请5秒后再尝试，如果仍然无法连接，请退出软件后重进软件再试");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                    }});

        builder.create().show();
    }

    protected void PowerOffDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要将小车电脑关机吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        // Shutdown command: the same four-byte prefix as the drive commands,
                        // followed by 'P' and 'D'. It is sent only while ConnectStatus is true.
                        byte [] cmd_str = new byte[6];
                        if(app.ConnectStatus){
                            int i=0;
                            cmd_str[i++]=(byte)0xcd;
                            cmd_str[i++]=(byte)0xeb;
                            cmd_str[i++]=(byte)0xd7;
                            cmd_str[i++]=(byte)0x02;
                            cmd_str[i++]='P';
                            cmd_str[i++]='D';
                            Toast.makeText(MainActivity.this, "已发送关机请求", Toast.LENGTH_SHORT).show();
                            UdpClient.DoSend(cmd_str,cmd_str.length);
                        }else{
                            Toast.makeText(MainActivity.this, "未建立连接", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }});
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        Toast.makeText(MainActivity.this, "已放弃关机操作", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground drops the UDP client and ends discovery. Closing the socket
        // unblocks a pending receive so the listener thread exits at once.
        UdpClient.Dispose();
        if(BroadcastThread!=null)BroadcastThread.status=false;
        if(BroadcastSocket!=null)BroadcastSocket.close();
        // On API 24 and above the player lives from onStart to onStop; on lower levels it lives
        // from onResume to onPause.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();//定时器只在onCreate中创建，回到前台时仍要刷新显示和监视连接
        task.cancel();
    }

    private SimpleExoPlayerView simpleExoPlayerView;
    private SimpleExoPlayer player;
    private boolean shouldAutoPlay;

    /**
     * Saved by releasePlayer and applied by the next initializePlayer when shouldRestorePosition
     * is set.
     */
    private int playerWindow;
    private long playerPosition;
    private MappingTrackSelector trackSelector;
    private DataSource.Factory mediaDataSourceFactory;
    private String userAgent;
    private Handler videoHandler;
    private boolean playerNeedsSource;
    private boolean shouldRestorePosition;
    /**
     * Shared by track selection and the data sources, so measured bandwidth can guide adaptive
     * selection.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Wraps the HTTP factory in a DefaultDataSourceFactory, which also serves local and content
     * URIs. The bandwidth meter is attached only when requested.
     */
    private DataSource.Factory buildDataSourceFactory( boolean useBandwidthMeter) {
        return new DefaultDataSourceFactory(this, useBandwidthMeter ? BANDWIDTH_METER : null,buildHttpDataSourceFactory( useBandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory( boolean useBandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * A new intent drops the player and its saved position, so the next setup starts fresh.
     */
    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        shouldRestorePosition = false;
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23&&CarAddr!=null) {
            initializePlayer(CarAddr.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Counterpart of the API-level split in onStop and onResume.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    /**
     * Builds the player only if none exists, then attaches a new media source whenever
     * playerNeedsSource is set. That covers both a fresh player and recovery after onPlayerError.
     */
    private void initializePlayer(String addr) {
        String host=addr.replace("/","");
        if (player == null) {
            TrackSelection.Factory videoTrackSelectionFactory =new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(videoHandler, videoTrackSelectionFactory);
            trackSelector.addListener(this);
            // 64 KiB buffer segments, 15 to 30 s of target buffer, and playback that may start
            // after 1 ms of buffered media, so a live camera feed begins almost immediately.
            DefaultLoadControl mControl=new DefaultLoadControl(new DefaultAllocator(64*1024), 15000, 30000, 1, 1);
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector,mControl , null, false);
            player.addListener(this);
            simpleExoPlayerView.setPlayer(player);
            // When the position is restored, TIME_UNSET means the window was not seekable, so only
            // its default position is used.
            if (shouldRestorePosition) {
                if (playerPosition == C.TIME_UNSET) {
                    player.seekToDefaultPosition(playerWindow);
                } else {
                    player.seekTo(playerWindow, playerPosition);
                }
            }
            player.setPlayWhenReady(shouldAutoPlay);
            playerNeedsSource = true;
        }
        if (playerNeedsSource) {

            // Camera stream served over HTTP on port 8080 of the vehicle's host, requested with
            // type vp8.
            final Uri videoUrl=Uri.parse("http://"+host+":8080/stream?topic=/camera_node/image_raw&type=vp8");
            Uri []uris=new Uri[1];
            uris[0]=videoUrl;

            MediaSource[] mediaSources = new MediaSource[uris.length];
            for (int i = 0; i < uris.length; i++) {
                mediaSources[i] = buildMediaSource(uris[i], null);
            }
            // With a single URI the source is used directly; a concatenating source is only built
            // for several URIs.
            MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0]
                    : new ConcatenatingMediaSource(mediaSources);
            // The second argument resets the position only when no saved position is to be
            // restored.
            player.prepare(mediaSource, !shouldRestorePosition);
            playerNeedsSource = false;
        }
    }

    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                    videoHandler, null);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // Do nothing.
    }

    /**
     * Keeps the play/pause choice and, for non-dynamic windows, the window and position before
     * freeing the player. Nulling player makes initializePlayer build a new one.
     */
    private void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            shouldRestorePosition = false;
            Timeline timeline = player.getCurrentTimeline();
            if (timeline != null) {
                playerWindow = player.getCurrentWindowIndex();
                Timeline.Window window = timeline.getWindow(playerWindow, new Timeline.Window());
                if (!window.isDynamic) {
                    shouldRestorePosition = true;
                    // Non-seekable windows store TIME_UNSET, which the restore branch turns into a
                    // seek to the default position.
                    playerPosition = window.isSeekable ? player.getCurrentPosition() : C.TIME_UNSET;
                }
            }
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Do nothing.
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // The next initializePlayer call prepares a fresh media source on the existing player.
        playerNeedsSource = true;
    }

    @Override
    public void onPositionDiscontinuity() {
        // Do nothing.
    }

    @Override
    public void onTracksChanged(MappingTrackSelector.TrackInfo trackInfo) {
        // Warns when video or audio tracks exist but none of them can be played.
        if (trackInfo.hasOnlyUnplayableTracks(C.TRACK_TYPE_VIDEO)) {
            showToast("不支持的视频格式");
        }
        if (trackInfo.hasOnlyUnplayableTracks(C.TRACK_TYPE_AUDIO)) {
            showToast("不支持的声音格式");
        }
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    class MainClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Packet layout: bytes 0 to 3 are a fixed prefix (0xcd 0xeb 0xd7 0x02), byte 4 is the
            // command letter and byte 5 the current speed.
            byte [] cmd_str = new byte[6];
            int i=0;
            cmd_str[i++]=(byte)0xcd;
            cmd_str[i++]=(byte)0xeb;
            cmd_str[i++]=(byte)0xd7;
            cmd_str[i++]=(byte)0x02;
            cmd_str[i++]=(byte)0x00;
            cmd_str[i++]=(byte)0x00;
            switch(v.getId()) {
                case R.id.btn_reconnect:
                    // A press while connected and not just retried only shows a dialog and arms
                    // netchangeable, so the following press restarts discovery.
                    if(app.ConnectStatus&&!netchangeable){
                        ReconnectDialog();
                        netchangeable=true;
                    }else{
                        netchangeable=false;
                        app.ConnectStatus=false;
                        // Setting WatchDog to 1 makes the timer lower it to 0 on the next tick and
                        // mark the link lost on the tick after. Within about two seconds
                        // netchangeable returns to true unless the listener connects first and
                        // resets WatchDog to 10.
                        app.WatchDog=1;
                        //刷新界面上的连接信息显示
                        tvCStatus.setText("未连接");
                        Toast.makeText(MainActivity.this, "开始处理局域网连接请求", Toast.LENGTH_SHORT).show();
                        if(BroadcastThread!=null){
                            // The old listener stops at its next receive return. The new thread
                            // also closes the shared socket, which ends that receive at once.
                            BroadcastThread.status=false;
                        }
                        BroadcastThread = new BroadcastRec();
                        BroadcastThread.start();
                    }
                    break;
                case R.id.btn_moveforward:
                    if(app.ConnectStatus){
                        cmd_str[4]='f';
                        // Speed fits in one signed byte while it stays at or below 127. The speed
                        // buttons only step it by 20 up to 100.
                        cmd_str[5]=(byte)app.Speed;
                        UdpClient.DoSend( cmd_str, cmd_str.length);
                    }
                    break;
                case R.id.btn_moveback:
                    if(app.ConnectStatus){
                        cmd_str[4]='b';
                        cmd_str[5]=(byte)app.Speed;
                        UdpClient.DoSend( cmd_str, cmd_str.length);
                    }
                    break;
                case R.id.btn_circleleft:
                    if(app.ConnectStatus){
                        cmd_str[4]='c';
                        cmd_str[5]=(byte)app.Speed;
                        UdpClient.DoSend( cmd_str, cmd_str.length);
                    }
                    break;
                case R.id.btn_circleright:
                    if(app.ConnectStatus){
                        cmd_str[4]='d';
                        cmd_str[5]=(byte)app.Speed;
                        UdpClient.DoSend( cmd_str, cmd_str.length);
                    }
                    break;
                case R.id.btn_stop:
                    if(app.ConnectStatus){
                        cmd_str[4]='s';
                        cmd_str[5]=(byte)app.Speed;
                        UdpClient.DoSend( cmd_str, cmd_str.length);
                    }
                    break;
                case R.id.btn_addspeed:
                    // Steps of 20 with no step taken at 100 or above, e.g. 80 becomes 100, then
                    // further presses leave it at 100.
                    if(app.Speed<100)app.Speed+=20;
                    tvGear.setText(String.valueOf(app.Speed));
                    break;
                case R.id.btn_decspeed:
                    // No step is taken at 20 or below, e.g. 40 becomes 20 and stays there.
                    if(app.Speed>20)app.Speed-=20;
                    tvGear.setText(String.valueOf(app.Speed));
                    break;
                case R.id.btn_poweroff:
                    PowerOffDialog();
                    break;
            }
        }
    }
}
