/*
 * Package-private set of int and String constants for code in com.baidu.location; since interface
 * fields are implicitly public static final, any class there can implement it and use the names
 * unqualified.
 */
package com.baidu.location;

import android.os.Environment;

interface d {

	public static final int O_2 = 5120;
	final static String i_2 = "baidu_location_service";
	
	public static final int F = 12000;
	/**
	 * Computed once when the interface is initialized, from the external storage directory at that
	 * moment plus /baidu/tempdata, so a later change of storage location is not picked up.
	 */
	final static String I_2 = Environment
			.getExternalStorageDirectory().getPath() + "/" + "baidu" + "/"
			+ "tempdata";
	
	public static final int L = 1;
	public static final int d = 0;
	public static final int k_2 = 3;
	public static final int r_2 = 4;
	public static final int Q_2 = 11;
	public static final int E_2 = 13;
	public static final int q_2 = 15;
	public static final int K_2 = 21;
	public static final int G = 22;
	public static final int o = 23;
	public static final int p = 27;
	public static final int n_2 = 28;
	public static final int h_2 = 31;
	public static final int x_2 = 41;
	public static final int e_2 = 42;
	public static final int f_2 = 52;
	public static final int z_2 = 56;
	public static final int m_2 = 57;
	public static final int M = 61;
	public static final int u_2 = 62;
	public static final int N = 64;
	public static final int H = 65;
	public static final int w = 71;
	public static final int y_2 = 81;
	public static final int v = 91;
	public static final int l_2 = 101;
	public static final int g = 110;
	public static final int t_3 = 201;
	public static final int J_2 = 207;
	public static final int c = 209;
	
	public static final int P_2 = 205;
	

	public static final int b = 204;
	public static final int j_2 = 206;
	public static final int s = 63;
	
	public static final int A = 54;
	public static final int B_2 = 55;
	
	public static final int C = 51;
	public static final int D = 53;
	
	/**
	 * Shares the value 1 with L, the only repeated value among these int constants, so a switch
	 * cannot use both as separate case labels.
	 */
	public static final int byte_ = 1;
	public static final int long_ = 202;
	public static final int if_ = 203;
	public static final int int_ = 111;
	public static final int for_ = 2;
	public static final int goto_ = 14;
	public static final int else_ = 12;
	public static final int case_ = 43;
	public static final int new_ = 208;
	
	public static final int char_ = 26;
	public static final int do_ = 25;
	
	public static final int void_ = 24;
	
	public static final int try_ = 92;

}
