package com.zenvitor.android.common.servers.packet;

import com.zenvitor.android.common.dao.Identifiable;

/**
 * getMsgId is the packet's own id, separate from getId inherited from Identifiable.
 */
public interface PacketInfo extends Identifiable{

	/**
	 * @return id do pacote
	 */
	long getMsgId();
	
	public int getDtp();
	
	/**
	 * Comando
	 */
	public int getCmd();

	/**
	 * @return versao de conteudo
	 */
	public int getVer();

	public int getChannel();

	/**
	 * primeiro parametro
	 */
	public String getMemA();

	/**
	 * segundo parametro
	 */
	public String getMemB();
	
	public void setSlot(int slot);
	
	public int getSlot();
	
	void setId(int id);
	
	public int getTnid();
	
	/**
	 * conteudo do pacote
	 */
	public String getData();
}
