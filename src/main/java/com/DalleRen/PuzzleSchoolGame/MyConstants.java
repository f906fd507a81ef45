package com.DalleRen.PuzzleSchoolGame;

public class MyConstants {
	
	// 米家平台分配的参数
    /**
     * CHUANGMI_PLUG_V1 设备型号
     * */
	public static final String CHUANGMI_PLUG_V1 = "jiqid.robot.cube";  
	/**
	 * Model XML file name passed with the model to DeviceModelFactory.
	 */
	public static final String CHUANGMI_PLUG_V1_URL = "jiqid.robot.cube.xml"; 
}
