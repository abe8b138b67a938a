package com.zenvitor.android.common.servers.central.download;

import java.io.File;
import java.io.InputStream;

/**
 * Estrutura basica de um Download
 */
public class DownloadItem {
	/**
	 * Both priority and retries start at -1 until set.
	 */
	private int priority = -1;
	private File file;
	private String key;
	private int retries = -1;
	private DownloadTask task;
	
	protected DownloadItem(){}
	
	/**
	 * Construtor
	 * @param task Recurso de Download
	 */
	public DownloadItem(DownloadTask task) {
		// task must not be null. Its key is copied once, so a later setTask keeps the old key.
		this.key = task.getKey();
		this.task = task;
	}
	
	/**
	 * Recupera a chave do download
	 * @return Chave
	 */
	public String getKey(){
		return key;
	}
	
	/**
	 * Atribui a chave do Download
	 * @param key Parametro
	 */
	protected void setKey(String key){
		this.key = key;
	}

	/**
	 * Recupera o arquivo localizado no Download
	 * @return Arquivo
	 */
	public File getFile() {
		// The task's file is fetched on the first call and cached. Later task changes do not
		// replace it.
		if(file == null && task!= null){
			file = task.getFile(); 
		}
		
		return file;
	}

	/**
	 * Atribui a prioridade do Download
	 * @param priority Prioridade
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	/**
	 * Recupera a prioridade do Download
	 * @return Prioridade
	 */
	public int getPriority() {
		return priority;
	}
	
	/**
	 * Verifica se o item ja possui um arquivo existente
	 * @return Se possui arquivo baixado
	 */
	public boolean isDownloaded() {
		File f = getFile();
		// A zero-length file counts as not downloaded.
		return f != null && f.exists() && f.length() > 0;
	}

	/**
	 * Recupera a quantidade de tentativas de obter o Download
	 */
	public int getRetries() {
		return retries;
	}

	/**
	 * Atribui a quantidade de tentativas de obter o Download
	 * @param retries Quantidade
	 */
	public void setRetries(int retries) {
		this.retries = retries;
	}
	
	/**
	 * Atribui a tarefa de download ao estrutura do item
	 * @param task Recurso
	 */
	public void setTask(DownloadTask task){
		this.task = task;
	}
	
	/**
	 * Recupera a tarefa de Download atribuida no item
	 * @return Tarefa
	 */
	public FileProvider2 getTask(){
		return task;
	}
	
	/**
	 * Salva o stream no arquivo da tarefa
	 * @param inputStream Stream
	 * @return Se salvou o arquivo
	 */
	public boolean saveStream(InputStream inputStream){
		return getStreamSaver().save(inputStream, getFile());
	}
	
	/**
	 * Recupera o recurso de salvar o stream no arquivo
	 * @return Recursos de salvar o arquivo
	 */
	protected StreamSaver getStreamSaver(){
		// Subclasses may override this to write streams differently. The default is StreamWriter.
		return StreamWriter.INSTANCE;
	}
	
	/**
	 * Libera o estado interno
	 */
	public void release(){
		// Only the task is reset. The key and the cached file remain.
		if(task!= null){
			task.reset();
		}
	}
}
