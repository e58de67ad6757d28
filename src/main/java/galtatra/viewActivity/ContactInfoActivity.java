/* Outline: to be written by its owner. */
package galtatra.viewActivity;

import app.GtActivity;

public class ContactInfoActivity extends GtActivity {
}
