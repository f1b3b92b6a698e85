/*
 * Holds shared integer codes and string keys for the statistics code: startup kinds, partitions,
 * app lifecycle states, channel/app/version ids, action and command numbers, and the names of
 * stored server and update settings. It has no logic of its own, and callers compare against these
 * values.
 */
package com.mo8.stat;

public class StasticEnviroment {
	/**
	 * Values compared by number, so each code inside one group must stay distinct.
	 */
	public static final int  Startup_Activity =1;
	public static final int  Startup_Service =2;
	
	public static final int Partition_System = 1;
    public static final int Partition_User = 2;
    
    
	/**
	 * Four lifecycle states numbered 1 to 4.
	 */
	public static final int App_Launching =1;
	public static final int App_Running =2;
	public static final int App_Terminating =3;
	public static final int App_Run =4;

	/**
	 * String names used as keys; changing one breaks lookups of values already stored under the
	 * old name.
	 */
	public static final String LAUNCH ="launch";
	public static final String CLOSE ="close";
	public static final String ERROR ="error";
	public static final String APKDL ="apkdl";
	public static final String APKSIZE ="apksize";
	public static final String IS_COLLECT ="is_collect";
	public static final String CHANNEL_ID ="Channel_ID";
	public static final String APP_ID ="App_ID";
	public static final String VER_ID ="Ver_ID";
	public static final String USER_ID ="User_ID";
	/**
	 * Each app gets a channel, app and version id as a triple.
	 */
	public static final int Andashi_channelID =1600;
	public static final int Andashi_AppID =101;
	public static final int Andashi_verID =1;
	public static final int Unins_channelID =1000;
	public static final int Unins_AppID =203;
	public static final int Unins_verID =3;
	public static final String ANDASHI_PKG	= "com.mo8.andashi";
	public static final String ID_SERVER ="id_server";
	public static final String ID_PORT ="id_port";
	public static final String SharedData = "userinfo";
	public static final String ADSDL  ="andashidl";
	public static final String VERSION  ="version";
	public static final String VERSIONNAME  ="versionName";
	public static final String BACK_PAGE  ="back_page";
	public static final String FRONT_PAGE  ="front_page";
	public static final String POP_UPDATE  ="popdate";
	
	
	public static final String updateInfo  ="updateinfo";
	public static final String SLIENT_INSTALL_PATH  ="slient_install_path";					//静默安装路径
	public static final String SLIENT_INSTALL_BOOL  ="slient_install_bool";				//是否静默安装


	/**
	 * Compile-time constant, so code that uses it takes the value when it is compiled.
	 */
	public static final int ProtocolVersion =4;
	
	public static final String DATADL="datadl";
	
	public static final String DATA_DIR="datadir";
	public static final String DATA_TIMESTAMP="data_timestamp";
	
	/**
	 * Two separate action sets reuse the values 1 to 3, so a code is meaningful only together with
	 * its own group.
	 */
	public static final int ACTION_RENAME = 1;
	public static final int ACTION_DISABLE = 2;
	public static final int ACTION_UNINSTALL = 3;
	
	public static final int ACTION_DOWNLOAD = 1;
	public static final int ACTION_DOWNLOAD_DONE = 2;
	public static final int ACTION_INSTALL = 3;
	public static final int ACTION_ACTIVE = 4;
	
	public static final String IS_SLIENT="is_slient";
	
	/**
	 * A compile-time constant; it cannot be changed at run time.
	 */
	public static final boolean isShowShortcut=true;
	
	
    /**
     * Command numbers skip 7 and 8, and COMMAND_FETCH_SERVERS sits apart at 100.
     */
    public static final int COMMAND_FIRST_START = 1;
    public static final int COMMAND_START = 2;
    public static final int COMMAND_CLOSE = 3;
    public static final int COMMAND_UNISTALLSELF = 4;
    public static final int COMMAND_UPDATE = 5;
    public static final int COMMAND_TOKEN = 6;
    public static final int COMMAND_APPS = 9;
    public static final int COMMAND_PAGE = 10;
    public static final int COMMAND_THIRD_APP_STAT = 11;
    public static final int COMMAND_APP_STASTIC = 12;
    public static final int COMMAND_FETCH_USER = 13;
    public static final int COMMAND_APP_FC = 14;
    public static final int COMMAND_FETCH_SERVERS = 100;
    
    /**
     * Keys for the token and for the click and info server addresses and ports.
     */
    public static final String TOKEN = "token";
	public static final String CLICK_SERVER ="click_server";
	public static final String CLICK_PORT ="click_port";
	public static final String INFO_SERVER="info_server";
	public static final String INFO_PORT="info_port";
	

}
