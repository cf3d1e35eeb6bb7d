/* Stand-in for Spotlight 1.x's target.SimpleTarget: a spot at a point or view centre, with a title and description. */
package com.takusemba.spotlight.target;

import android.app.Activity;
import android.graphics.PointF;
import android.view.View;

import com.takusemba.spotlight.shape.Circle;
import com.takusemba.spotlight.shape.Shape;

public class SimpleTarget implements Target {
    private final PointF point;
    private final Shape shape;
    private final CharSequence title;
    private final CharSequence description;

    private SimpleTarget(PointF point, Shape shape, CharSequence title, CharSequence description) {
        this.point = point;
        this.shape = shape;
        this.title = title;
        this.description = description;
    }

    @Override
    public PointF getPoint() {
        return point;
    }

    @Override
    public Shape getShape() {
        return shape;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public CharSequence getDescription() {
        return description;
    }

    public static class Builder {
        private final Activity activity;
        private final PointF point = new PointF();
        private Shape shape = new Circle(100f);
        private CharSequence title;
        private CharSequence description;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** Uses the centre of the view as laid out now, in window coordinates. */
        public Builder setPoint(View view) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            return setPoint(location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f);
        }

        public Builder setPoint(float x, float y) {
            point.set(x, y);
            return this;
        }

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public SimpleTarget build() {
            return new SimpleTarget(new PointF(point.x, point.y), shape, title, description);
        }
    }
}
