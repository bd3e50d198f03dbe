package com.ralnoro.svcs.example;

/**
 * The example's remote service: a note opened by one call stays on the server for the next.
 */
public interface NoteService
{
	/** Opens a note on the text; a stateful method, so the client gets a handle to it. */
	Object open(String text);

	/** @return the text of the note */
	String read(Object note);

	/** Closes the note; a delete method, so the service gets the note's id. */
	String close(Object noteId);
}
