/*
 * Tracks whether the device is on Wi-Fi, mobile data or neither, and reports changes to a single
 * listener. The state is computed once in the constructor and again on every connectivity
 * broadcast after startWatch registers the receiver on the stored context; stopWatch unregisters
 * it from that same context. Both places test mobile before Wi-Fi, so with both connected the
 * state is Mobile. hasNet and the two connect checks are static and work without an instance.
 */
package com.torveria.lzclib.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 功能: 网络状态监听
 */
public class NetWatchdog {
    public enum ConnectState{
        Wifi,Mobile,None
    }
    public interface NetChangeListener{
        //连接成功
        void onNetConnect(ConnectState state);
        //断开网络
        void onNetDisconnected();
        //由Wifi到手机
        void onWifiToMobile();
        //由手机到Wifi
        void onMobileToWifi();
    }
    private Context context;
    private NetChangeListener listener;
    /**
     * 当前网络状态
     */
    private ConnectState currentConnectState=ConnectState.None;
    private IntentFilter filter;//过滤网络连接状态
    /**
     * The context is kept for registering and unregistering the receiver, so startWatch and
     * stopWatch must be called on the same instance.
     */
    public NetWatchdog(Context context){
        this.context=context;
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (isMobileConnect(context)){
            currentConnectState=ConnectState.Mobile;
        }else if(isWifiConnect(context)){
            currentConnectState=ConnectState.Wifi;
        }else {
            currentConnectState=ConnectState.None;
        }

    }

    /**
     * 是否有网络
     */
    public static boolean hasNet(Context context) {
        return (isWifiConnect(context)||isMobileConnect(context));
    }

    /**
     * 获取当前网络状态
     */
    public ConnectState getCurrentConnectState(){
        return currentConnectState;
    }
    /**
     * 判断是否正在使用WIFI网络
     */
    public static boolean isWifiConnect(Context context) {
        // Scans every network the ConnectivityManager knows. If several are Wi-Fi, the last one's
        // state decides; with none the state stays UNKNOWN, so the result is false.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifi = NetworkInfo.State.UNKNOWN;
        Network[] networks = cm.getAllNetworks();
        for (Network net : networks) {
            final NetworkInfo netInfo = cm.getNetworkInfo(net);
            // A network that went away in the meantime has no info.
            if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                wifi = netInfo.getState();
        }
        return wifi == NetworkInfo.State.CONNECTED;
    }

    /**
     * 判断是否正在使用移动网络
     */
    public static boolean isMobileConnect(Context context) {
        // Same scan as isWifiConnect, keyed on TYPE_MOBILE instead.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo.State mobile = NetworkInfo.State.UNKNOWN;

        Network[] networks = cm.getAllNetworks();
        for (Network net : networks) {
            final NetworkInfo netInfo = cm.getNetworkInfo(net);
            if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                mobile = netInfo.getState();
        }

        return mobile == NetworkInfo.State.CONNECTED;
    }

    /** 判断是否是快速移动网络（3G及以上） */
    private static boolean isFastMobileNetwork(int type){
        boolean result=false;
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                result=false;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                result=true;
                break;
        }
     return result;
    }

    public void setNetChangeListener(NetChangeListener netChangeListener){
        listener=netChangeListener;
    }

    /**
     * 开始监听
     */
    public void startWatch(){
        try{
            // Any failure is printed and swallowed, so the caller cannot tell whether watching
            // started.
            context.registerReceiver(receiver, filter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 停止检测
     */
    public void stopWatch(){
        try{
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example after stopWatch without startWatch or a second stopWatch;
            // that exception is caught here.
            context.unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    private BroadcastReceiver receiver=new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // The new state is recomputed from the system rather than read from the intent, in the
            // same mobile-before-Wi-Fi order as the constructor.
            ConnectState lastState=currentConnectState;
            if (isMobileConnect(NetWatchdog.this.context)){
                currentConnectState=ConnectState.Mobile;
            }else if(isWifiConnect(NetWatchdog.this.context)){
                currentConnectState=ConnectState.Wifi;
            }else {
                currentConnectState=ConnectState.None;
            }
            // The state is updated even with no listener, so getCurrentConnectState stays current;
            // callbacks fire only when the state actually changes.
            if (listener==null||currentConnectState==lastState)return;
            // Wifi to Mobile calls onWifiToMobile, and Mobile to Wifi calls onMobileToWifi. Either
            // one to None calls onNetDisconnected, and None to Wifi or Mobile calls onNetConnect
            // with the new state. Since the states differ, exactly one callback fires per change.
            if (currentConnectState==ConnectState.Mobile&&lastState==ConnectState.Wifi) {
                listener.onWifiToMobile();
            }else if (currentConnectState==ConnectState.Wifi&&lastState==ConnectState.Mobile){
                listener.onMobileToWifi();
            }else if (currentConnectState==ConnectState.None){
                listener.onNetDisconnected();
            }else if (lastState==ConnectState.None&&(currentConnectState==ConnectState.Wifi||currentConnectState==ConnectState.Mobile)){
                listener.onNetConnect(currentConnectState);
            }
        }
    };
}
