/*
 * Keeps a single shared object of UI state: the media server devices found, the renderer now in
 * use, the current track's artist and title, volume, a numeric player status, total and elapsed
 * time, and a play mode. GetPlayerStatus turns the numeric status into a PlayStatus_enum.
 */
package com.quaridex.litetunestree;

import java.util.ArrayList;

public class CUIData {

    //媒体服务器的设备列表,其中是DeviceDisplay的对象
    public ArrayList<DeviceDisplay> DLNADevice_MediaServer = new ArrayList<DeviceDisplay>();
    //当前正在播放的渲染器
    public DeviceDisplay DLNADevice_Renderer = null;

    //当前歌曲的信息
    public String m_Meta_Artist = "";
    public String m_Meta_Title = "";

    public int m_Vol;
    public int m_PlayerStatus;
    public int m_TotalTime;
    public int m_TimeTick;

    public int m_PlaySwitchMode;

    private CUIData() {};
    /**
     * Created eagerly when the class loads; with the constructor private, getInstance always
     * returns this same object.
     */
    private static CUIData instance = new CUIData();
    public static CUIData getInstance() {
        return instance;
    }

    public enum PlayStatus_enum {

        Stopping ,   //当前是stop状态
        Playing  ,  //当前是Play状态
        Pausing  ,   //当前是Pause状态
        Loading  ,  //当前正在加载
        Buffering ,//当前正在缓冲
        Error

    }; //代表当前的状态
    public PlayStatus_enum GetPlayerStatus() {
        // Codes 0 to 4 map in declaration order; any other value, such as 5 or -1, stays Error. An
        // unset m_PlayerStatus is 0 and reads as Stopping.
        PlayStatus_enum pstatus = PlayStatus_enum.Error;
        switch(m_PlayerStatus) {
            case 0:
                pstatus = PlayStatus_enum.Stopping;
                break;
            case 1:
                pstatus = PlayStatus_enum.Playing;
                break;
            case 2:
                pstatus = PlayStatus_enum.Pausing;
                break;
            case 3:
                pstatus = PlayStatus_enum.Loading;
                break;
            case 4:
                pstatus = PlayStatus_enum.Buffering;
                break;
        }
        return pstatus;
    }
}
