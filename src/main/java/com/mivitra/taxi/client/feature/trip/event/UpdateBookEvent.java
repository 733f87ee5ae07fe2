package com.mivitra.taxi.client.feature.trip.event;

import com.mivitra.taxi.client.core.model.book.Book;

/**
 * A booking changed; its updateStatus says how lists treat it (-2 move between tabs, -1 remove).
 */
public class UpdateBookEvent {

	private Book book;

	public UpdateBookEvent(Book book) {
		this.book = book;
	}

	public Book getBook() {
		return book;
	}
}
