/*
 * Plain serializable container for one set of app parameters: a list of sections and one object
 * per configuration area, each reached through its own getter and setter. Nothing is computed or
 * checked here. After the no-argument constructor every field is null until its setter runs, so
 * readers must allow for any part being missing.
 */
package es.elnefen.params.model;

import es.elnefen.params.model.config.Analytics;
import es.elnefen.params.model.config.ComScore;
import es.elnefen.params.model.config.Config;
import es.elnefen.params.model.config.Contact;
import es.elnefen.params.model.config.Dfp;
import es.elnefen.params.model.config.Especiales;
import es.elnefen.params.model.config.Legal;
import es.elnefen.params.model.config.Notification;
import es.elnefen.params.model.config.Plus;
import es.elnefen.params.model.sections.Section;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of a Params also writes every object it references, so each config type and
 * Section must itself be serializable for that to succeed.
 */
public class Params implements Serializable {

	/**
	 * Held by reference: setSections stores the caller's list and getSections returns that same
	 * list, so a change made through either side shows up in this object.
	 */
	private ArrayList<Section> sections;
	private Especiales especiales;
	private Dfp dfp;
	private Analytics analytics;
	private ComScore comScore;
	private Plus plus;
	private Legal legal;
	private Notification notification;
	private Config config;
	private Contact contact;

	/**
	 * Leaves every field null; the instance only becomes useful once the setters have filled it
	 * in.
	 */
	public Params() {

	}

	public ArrayList<Section> getSections() {
		return sections;
	}

	public void setSections(ArrayList<Section> sections) {
		this.sections = sections;
	}

	public Especiales getEspeciales() {
		return especiales;
	}

	public void setEspeciales(Especiales especiales) {
		this.especiales = especiales;
	}

	public Dfp getDfp() {
		return dfp;
	}

	public void setDfp(Dfp dfp) {
		this.dfp = dfp;
	}

	public Analytics getAnalytics() {
		return analytics;
	}

	public void setAnalytics(Analytics analytics) {
		this.analytics = analytics;
	}

	public ComScore getComScore() {
		return comScore;
	}

	public void setComScore(ComScore comScore) {
		this.comScore = comScore;
	}

	public Plus getPlus() {
		return plus;
	}

	public void setPlus(Plus plus) {
		this.plus = plus;
	}

	public Legal getLegal() {
		return legal;
	}

	public void setLegal(Legal legal) {
		this.legal = legal;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

}
