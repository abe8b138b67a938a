package com.zenvitor.language.android.help_classes;

/**
 * One translation as the translate panels hand it on: the two language codes, the text typed, its
 * translation and the transcription of the translation. Unset values are empty strings.
 */
public class TranslationItem {
	private final String sourceCode;
	private final String targetCode;
	private final String inputText;
	private final String outputText;
	private final String transcription;

	public TranslationItem(String sourceCode, String targetCode, String inputText, String outputText, String transcription) {
		this.sourceCode = sourceCode;
		this.targetCode = targetCode;
		this.inputText = inputText;
		this.outputText = outputText;
		this.transcription = transcription;
	}

	public String getSourceCode() {
		return sourceCode;
	}

	public String getTargetCode() {
		return targetCode;
	}

	public String getSourceLanguage() {
		return sourceCode;
	}

	public String getTargetLanguage() {
		return targetCode;
	}

	public String getInputText() {
		return inputText;
	}

	public String getOutputText() {
		return outputText;
	}

	public String getTranscription() {
		return transcription;
	}
}
