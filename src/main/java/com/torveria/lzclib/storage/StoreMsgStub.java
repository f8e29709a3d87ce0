/*
 * Spreads store change notices between processes through a permission-guarded broadcast. Calls on
 * the Proxy returned by asInterface become broadcasts carrying an operation code, the sender's
 * process id, the value class name and the affected key or keys. The receiver registered in the
 * constructor decodes each broadcast and passes it to the listener set by register, ignoring
 * broadcasts that came from its own process or that arrive while no listener is set.
 */
package com.torveria.lzclib.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import java.util.Arrays;
import java.util.List;

public class StoreMsgStub {

    private Context context;
    private Proxy proxy;
    private IStoreDataChange iStoreDataChange;

    private static final String DataChangeAction="com.lzc_lib.store_StoreMsgStub_DataChangeAction";
    /**
     * Used on both sides: only broadcasters holding this permission reach the receiver, and only
     * receivers holding it get the broadcasts.
     */
    private static final String DataChangeActionPermission="com.lzc_lib.store_StoreMsgStub_DataChangeAction.Permission";
    /**
     * Extra keys shared by Proxy when writing and receiveData when reading; both sides must agree
     * on them.
     */
    private static final String TypeId="TypeId";
    private static final String ProcessId="ProcessId";
    private static final String DataValueId="DataValueId";
    private static final String ClassStrId="ClassStrId";

    public StoreMsgStub(Context context) {
        this.context = context;
        initReceiver();
        proxy=new Proxy(context);
    }
    private void initReceiver(){
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiveData(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(DataChangeAction);
        // With no handler given, onReceive runs on the main thread of this process.
        context.registerReceiver(receiver, filter, DataChangeActionPermission, null);
    }
    /*
    * 0:Single  update,1:List update,2:Single delete,3:List delete
    * */
    private void receiveData(Intent data){
        int type=data.getIntExtra(TypeId,0);
        // A missing process id reads as -1, which the check below treats as invalid and drops.
        int processId=data.getIntExtra(ProcessId,-1);
        Class tClass;
        try {
            // The value class is resolved by name in this process; a class not present here ends
            // handling before the listener is reached.
            tClass=Class.forName(data.getStringExtra(ClassStrId));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // Example: a broadcast sent from this same process carries Process.myPid(), so it is
        // skipped and this stub does not report its own changes back to its listener.
        if(processId!=Process.myPid()&&processId!=-1&&iStoreDataChange!=null){
            // Codes other than 0 to 3 match no case and are ignored.
            switch (type){
                case 0:iStoreDataChange.dataUpdate(data.getStringExtra(DataValueId),
                        tClass);break;
                case 1:iStoreDataChange.dataUpdate(Arrays.asList(data.getStringArrayExtra(DataValueId)),
                        tClass);break;
                case 2:iStoreDataChange.dataDelete(data.getStringExtra(DataValueId),
                        tClass);break;
                case 3:iStoreDataChange.dataDelete(Arrays.asList(data.getStringArrayExtra(DataValueId)),
                        tClass);break;
            }
        }

    }

    public IStoreDataChange asInterface(){
        return proxy;
    }
    /**
     * Only one listener is kept; a second call replaces the first.
     */
    public void register(IStoreDataChange iStoreDataChange){
        this.iStoreDataChange=iStoreDataChange;
    }
    public void unRegister(){
        this.iStoreDataChange=null;
    }

    private static class Proxy implements IStoreDataChange{
        private Context context;
        Proxy(Context context) {
            this.context = context;
        }
        @Override
        public void dataUpdate(String key, Class tClass) {
            Intent intent=new Intent(DataChangeAction)
                    .putExtra(TypeId,0)
                    .putExtra(ProcessId, Process.myPid())
                    .putExtra(ClassStrId,tClass.getName())
                    .putExtra(DataValueId,key);
            context.sendBroadcast(intent,DataChangeActionPermission);
        }
        @Override
        public void dataUpdate(List<String> key, Class tClass) {
            // Intents carry key lists here as String[]; an empty list gives a zero-length array.
            String[] dataValues=new String[key.size()];
            key.toArray(dataValues);
            Intent intent=new Intent(DataChangeAction)
                    .putExtra(TypeId,1)
                    .putExtra(ProcessId, Process.myPid())
                    .putExtra(ClassStrId,tClass.getName())
                    .putExtra(DataValueId,dataValues);
            context.sendBroadcast(intent,DataChangeActionPermission);
        }
        @Override
        public void dataDelete(String key, Class tClass) {
            Intent intent=new Intent(DataChangeAction)
                    .putExtra(TypeId,2)
                    .putExtra(ProcessId, Process.myPid())
                    .putExtra(ClassStrId,tClass.getName())
                    .putExtra(DataValueId,key);
            context.sendBroadcast(intent,DataChangeActionPermission);
        }
        @Override
        public void dataDelete(List<String> key, Class tClass) {
            String[] dataValues=new String[key.size()];
            key.toArray(dataValues);
            Intent intent=new Intent(DataChangeAction)
                    .putExtra(TypeId,3)
                    .putExtra(ProcessId, Process.myPid())
                    .putExtra(ClassStrId,tClass.getName())
                    .putExtra(DataValueId,dataValues);
            context.sendBroadcast(intent,DataChangeActionPermission);
        }
    }

}
