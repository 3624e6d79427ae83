package com.gallelio.slidingmenu.ui.vo;

/**
 * A book's details. The quoter profile (UserPriceInfoActivity) reuses the fields: title holds the
 * 7-character disclosure flags, isbn the user number, author the nickname, pages and edition the
 * record and valid counts, language the duty, format the company, cover the mobile and publisher
 * the address.
 */
public class BookVO {
	private String title;
	private String isbn;
	private String author;
	private int pages;
	private int edition;
	private String language;
	private String format;
	private String cover;
	private String publisher;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public int getEdition() {
		return edition;
	}

	public void setEdition(int edition) {
		this.edition = edition;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
}
