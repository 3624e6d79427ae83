package com.gallelio.slidingmenu.ui.vo;

/**
 * What CommonUtils.shareContent shares, kept in book fields: title is the title, author the text,
 * isbn the logo or image path, coverUrl the long link (it also serves as the image), publisher the
 * short link when one is known, and favorite picks the price logo when there is no image.
 * setContent, setImagePath, setUrl and getLinkUrl are other names for author, isbn, publisher and
 * coverUrl.
 */
public class FavoriteBookVO {
	private String title;
	private String author;
	private String isbn;
	private String coverUrl;
	private String publisher;
	private boolean favorite;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setContent(String content) {
		this.author = content;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public void setImagePath(String imagePath) {
		this.isbn = imagePath;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getLinkUrl() {
		return coverUrl;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setUrl(String url) {
		this.publisher = url;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}
